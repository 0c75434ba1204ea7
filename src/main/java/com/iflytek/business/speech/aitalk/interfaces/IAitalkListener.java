package com.iflytek.business.speech.aitalk.interfaces;

import java.util.List;

public interface IAitalkListener {
	
	/**
	 * 听取语音结束并且识别成功
	 */
	public void onResults(List list);
	
	/**
	 * 识别发生错误
	 * @param errorcode 错误类型
	 */
	public void onError(int errorcode);
	
}
