/*
 * Bridges MSC engine callbacks to SpeechRecognizer. Recognition results and errors go to its
 * static onMscResult and onMscError handlers, while session start and traffic counts are only
 * logged. Search and custom-data upload replies go to searchListener, which is cleared after every
 * reply, so each listener receives a single reply.
 */
package com.iflytek.client.speech.impl;

import android.os.RemoteException;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.util.log.LoggingTime;

import java.util.ArrayList;
import java.util.List;

/**
 * MSC 引擎回调：识别结果与错误交给 SpeechRecognizer，搜索与上传结果交给 searchListener
 */
final class MscListener implements IMscListener {
	private SpeechRecognizer recognizer;

	MscListener(SpeechRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	public void onResult(byte[] recognition, boolean isEnd) {
		SpeechRecognizer.onMscResult(recognizer, recognition, isEnd);
	}

	@Override
	public void onError(int errorCode) {
		SpeechRecognizer.onMscError(recognizer, errorCode);
	}

	@Override
	public void onSessionBegin() {
		LoggingTime.d("SPEECH_SpeechRecognizer", "onMscSessionBegin");
	}

	@Override
	public void onSearchResult(byte[] clientData, int errorCode) {
		List<RecognizerResult> results = new ArrayList<RecognizerResult>();
		// Null client data or a missing analyser still sends the callback, with an empty list.
		if (clientData != null && recognizer.resultsAnalyser != null) {
			recognizer.resultsAnalyser.getMscResults(clientData, results);
		}
		try {
			if (recognizer.searchListener != null) {
				recognizer.searchListener.onSearchResults(results, errorCode);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		SpeechRecognizer.clearSearchListener(recognizer);
	}

	@Override
	public void onContactGrammarID(String grammarId, int errorCode) {
		try {
			if (recognizer.searchListener != null) {
				recognizer.searchListener.onUploadCustomData(grammarId, errorCode);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		SpeechRecognizer.clearSearchListener(recognizer);
	}

	@Override
	public void setLastTrafficFlow(int lastUpTraffic, int lastDownTraffic) {
		LoggingTime.d("SPEECH_SpeechRecognizer", "MSC traffic up=" + lastUpTraffic + " down=" + lastDownTraffic);
	}
}
