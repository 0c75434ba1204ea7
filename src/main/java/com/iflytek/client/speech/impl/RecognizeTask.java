/*
 * Starts one recognition session from an Intent and a callback listener. It claims the recognizer
 * by moving it to BeginRecord, then resets the results, error codes and VAD, and reads the engine
 * flags and scenes. Next it starts either the wake-word engine or the local and online engines,
 * plays the start tone and opens a new PcmRecorder. Success moves the state to Recording; a
 * recorder failure returns it to Idle, stops the engines and reports ERROR_AUDIO.
 */
package com.iflytek.client.speech.impl;

import android.content.Intent;

import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerIntent;
import com.iflytek.business.vad.VadCheck;
import com.iflytek.client.recorder.PcmRecorder;
import com.iflytek.util.log.LoggingTime;
import com.iflytek.util.system.ConnectionManager;

/**
 * 一次识别请求：按 Intent 的参数启动引擎并开始录音
 */
final class RecognizeTask implements Runnable {
	private static final String TAG = "SPEECH_SpeechRecognizer";
	/** 录音失败 */
	static final int ERROR_AUDIO = 800007;
	/** 识别正在进行 */
	static final int ERROR_BUSY = 800009;

	private SpeechRecognizer recognizer;
	private Intent intent;
	private IRecognitionListener listener;

	RecognizeTask(SpeechRecognizer recognizer, Intent intent, IRecognitionListener listener) {
		this.recognizer = recognizer;
		this.intent = intent;
		this.listener = listener;
	}

	@Override
	public void run() {
		SpeechRecognizer sr = recognizer;
		// A refused state change means a session is already running, so the new caller gets
		// ERROR_BUSY and nothing is reset.
		if (!SpeechRecognizer.changeStatus(sr, RecognizerState.BeginRecord)) {
			SpeechRecognizer.notifyError(sr, listener, ERROR_BUSY);
			return;
		}
		// A null intent is treated as an empty one, so every extra takes its default, such as
		// ENGINE_WEB for the engine type.
		Intent params = intent == null ? new Intent() : intent;
		sr.currentListener = listener;
		SpeechRecognizer.clearResults(sr);
		sr.aitalkErrorCode = 0;
		sr.mscErrorCode = 0;
		sr.flags = params.getIntExtra(RecognizerIntent.EXT_ENGINE_TYPE, RecognizerIntent.ENGINE_WEB);
		String localScene = params.getStringExtra(RecognizerIntent.EXT_LOCAL_SCENE);
		String webScene = params.getStringExtra(RecognizerIntent.EXT_WEB_SCENE);
		if (sr.resultsAnalyser != null) {
			sr.resultsAnalyser.setAitalkScene(localScene);
			sr.resultsAnalyser.setMscType(webScene);
		}
		VadCheck.reset();
		// Per-request VAD times replace the recognizer's beginPointTime and endPointTime only when
		// those extras are present.
		VadCheck.setBeginPointParam(params.getIntExtra(RecognizerIntent.EXT_VAD_FRONT_TIME, sr.beginPointTime));
		VadCheck.setEndPointParam(params.getIntExtra(RecognizerIntent.EXT_VAD_END_TIME, sr.endPointTime));
		LoggingTime.d(TAG, "startRecognize flags=" + sr.flags + " local=" + localScene + " web=" + webScene);

		// Wake-word mode excludes the other engines; otherwise Aitalk and MSC both start when the
		// flags select both.
		if (SpeechRecognizer.isIvwMode(sr.flags)) {
			sr.ivwEngine.start(sr.ivwListener);
		} else {
			if (SpeechRecognizer.isAitalkMode(sr.flags)) {
				sr.aitalkRecognizer.startTalk(sr.aitalkListener, localScene);
			}
			if (SpeechRecognizer.isMscMode(sr.flags)) {
				if (new ConnectionManager(sr.context).isNetworkAvailable()) {
					sr.mscRecognizer.beginRecognize(webScene,
							params.getStringExtra(RecognizerIntent.EXT_WEB_GRAMMAR), PcmRecorder.SAMPLE_RATE);
				} else {
					// With no network, the MSC side fails at once through onMscError, the handler
					// MscListener.onError also uses, while recording still starts.
					SpeechRecognizer.onMscError(sr, 800008);
				}
			}
		}
		sr.soundManager.playSound(SoundManager.TONE_START);

		if (sr.pcmRecorder != null) {
			// A recorder left over from an earlier session is released before the new one replaces
			// it.
			sr.pcmRecorder.release();
		}
		// The recognizer itself is the PcmRecordListener, so audio frames go straight to it.
		sr.pcmRecorder = new PcmRecorder(sr);
		if (sr.pcmRecorder.startRecording()) {
			SpeechRecognizer.changeStatus(sr, RecognizerState.Recording);
		} else {
			SpeechRecognizer.changeStatus(sr, RecognizerState.Idle);
			RecognizerThread.stopEngines(sr);
			SpeechRecognizer.notifyErrorAndClear(sr, ERROR_AUDIO);
		}
	}
}
