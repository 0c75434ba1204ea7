/*
 * Turns wake-word engine callbacks into recognizer state. A hit appends the analyser's wake result
 * and finishes; an error is stored in aitalkErrorCode before finishing.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 唤醒引擎回调：唤醒成功时给出唤醒结果，失败时记下错误码，然后结束识别
 */
final class IvwListener implements IIvwListener {
	private SpeechRecognizer recognizer;

	IvwListener(SpeechRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	public void onIvwResult() {
		List results = new ArrayList();
		// Without an analyser the list stays empty, but appendResults and notifyFinish still run.
		if (recognizer.resultsAnalyser != null) {
			recognizer.resultsAnalyser.getWakeResults(results);
		}
		SpeechRecognizer.appendResults(recognizer, results);
		recognizer.notifyFinish();
	}

	@Override
	public void onIvwError(int error) {
		recognizer.aitalkErrorCode = error;
		recognizer.notifyFinish();
	}
}
