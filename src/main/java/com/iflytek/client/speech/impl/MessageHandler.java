/*
 * Runs on the Looper it is given and turns messages into recognizer notifications: volume from
 * arg1, start and end of speech, and a plain stop.
 */
package com.iflytek.client.speech.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在识别消息线程中通知音量与语音起止点，语音结束或超时后停止录音
 */
final class MessageHandler extends Handler {
	static final int MSG_VOLUME = 1;
	static final int MSG_SPEECH_BEGIN = 2;
	static final int MSG_SPEECH_END = 3;
	static final int MSG_STOP = 4;

	private SpeechRecognizer recognizer;

	MessageHandler(SpeechRecognizer recognizer, Looper looper) {
		super(looper);
		this.recognizer = recognizer;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_VOLUME:
			SpeechRecognizer.notifyVolumeChanged(recognizer, msg.arg1);
			break;
		case MSG_SPEECH_BEGIN:
			SpeechRecognizer.notifyBeginningOfSpeech(recognizer);
			break;
		case MSG_SPEECH_END:
			SpeechRecognizer.notifyEndOfSpeech(recognizer);
			// End of speech first notifies the listeners and then stops recognition for the
			// current listener, so the stop always follows the end notification.
			recognizer.stopRecognize(recognizer.currentListener);
			break;
		case MSG_STOP:
			recognizer.stopRecognize(recognizer.currentListener);
			break;
		default:
			break;
		}
	}
}
