/*
 * Relays recognition-engine callbacks to an AitalkRecognizer: each callback first asks the
 * recognizer to switch to Idle, and only if that succeeds stops the accessor and forwards the
 * event to the extension listener, logging when none is set.
 */
package com.iflytek.business.speech.aitalk.impl;

import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

import java.util.List;

/**
 * 默认AITALK回调管理类
 */
final class RecognizerListener implements IAitalkListener {
	
	private AitalkRecognizer recognizer;

	RecognizerListener(AitalkRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	public final void onError(int error) {
		// When changeStatus returns false the error is dropped without stopping the accessor or
		// notifying anyone.
		if (this.recognizer.changeStatus(RecognizerStatus.Idle)) {
			// Unlike onResults, the error path also ends the data feed before stopping.
			this.recognizer.mAitalkAccessor.endData();
			this.recognizer.mAitalkAccessor.stopTalk();
			if (this.recognizer.mExtendListener != null)
				this.recognizer.mExtendListener.onError(error);
			else 
				Logging.d("SPEECH_AitalkRecognizer","onError mExtendListener = null");
		}

	}

	@Override
	public final void onResults(List results) {
		if (this.recognizer.changeStatus(RecognizerStatus.Idle)) {
			this.recognizer.mAitalkAccessor.stopTalk();
			if (this.recognizer.mExtendListener != null)
				this.recognizer.mExtendListener.onResults(results);
			else
				Logging.d("SPEECH_AitalkRecognizer","onResults mExtendListener = null");
		}

	}
}
