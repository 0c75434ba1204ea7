/*
 * Speaks queued texts one at a time on a daemon thread. run takes each text from textQueue and
 * calls startMscSpeak when ttsParam is set to TTS_TYPE_WEB, else startAisoundSpeak, passing
 * whatever listener is set at that moment. An interrupt ends the thread.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.TextToSpeech;
import com.iflytek.util.log.Logging;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 合成播放线程：依次取出队列中的文本，按合成类型交给本地(Aisound)或在线(MSC)引擎
 */
final class SpeakThread extends Thread {
	SpeechSynthesizer synthesizer;
	ITtsListener listener;
	LinkedBlockingQueue<String> textQueue = new LinkedBlockingQueue<String>();

	SpeakThread(SpeechSynthesizer synthesizer) {
		super("SpeakThread");
		this.synthesizer = synthesizer;
		setDaemon(true);
	}

	/**
	 * 丢弃尚未播放的文本
	 */
	void stopSpeaking() {
		// Only pending texts go; a text already handed to an engine is not touched here.
		textQueue.clear();
	}

	@Override
	public void run() {
		while (true) {
			String text;
			try {
				text = textQueue.take();
			} catch (InterruptedException e) {
				Logging.d("SPEECH_SpeechSynthesizer", "SpeakThread interrupted");
				return;
			}
			if (synthesizer.ttsParam != null && synthesizer.ttsParam.getTtsType() == TextToSpeech.TTS_TYPE_WEB) {
				synthesizer.startMscSpeak(text, listener);
			} else {
				synthesizer.startAisoundSpeak(text, listener);
			}
		}
	}
}
