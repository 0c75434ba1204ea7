package com.iflytek.client.recorder;

public interface PcmRecordListener {
	/**
	 * 录音数据回调
	 * @param data 录音数据
	 * @param len 数据长度
	 * @param elapsedTime 从开始录音到这段数据结束的时长(ms)
	 */
	public void onRecordData(byte[] data, int len, long elapsedTime);
}
