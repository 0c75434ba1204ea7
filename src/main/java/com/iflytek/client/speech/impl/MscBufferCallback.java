/*
 * Collects synthesized audio chunks into the shared list and counts their bytes. Returning false
 * once the total reaches MSC_MAX_BUFFER stops synthesis, and the chunk that crosses the limit is
 * still kept.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;

import java.util.List;

/**
 * 收集在线合成的音频，总量达到 MSC_MAX_BUFFER 时停止合成
 */
final class MscBufferCallback implements ITtsMscListener {
	private List<byte[]> chunks;
	private int size = 0;

	MscBufferCallback(SpeechSynthesizer synthesizer, List<byte[]> chunks) {
		this.chunks = chunks;
	}

	@Override
	public boolean onAudioGet(byte[] data) {
		chunks.add(data);
		size += data.length;
		return size < SpeechSynthesizer.MSC_MAX_BUFFER;
	}
}
