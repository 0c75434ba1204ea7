/*
 * Forwards Aitalk engine results and errors to the static onAitalkResult and onAitalkError
 * handlers of the SpeechRecognizer it was created with.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;

import java.util.List;

final class AitalkListener implements IAitalkListener {
	private SpeechRecognizer recognizer;

	AitalkListener(SpeechRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	public void onResults(List list) {
		SpeechRecognizer.onAitalkResult(recognizer, list);
	}

	@Override
	public void onError(int errorcode) {
		SpeechRecognizer.onAitalkError(recognizer, errorcode);
	}
}
