package com.iflytek.viafly;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.ISpeechService;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.client.speech.impl.SpeechRecognizer;
import com.iflytek.client.speech.impl.SpeechSynthesizer;

/**
 * Stand-in for the speech service of iFlytek's ViaFly app (another application, bound through
 * the action com.iflytek.viafly.SpeechService). It serves ISpeechService with this tree's own
 * SpeechRecognizer and SpeechSynthesizer.
 */
public class SpeechService extends Service {
	public static final String ACTION = "com.iflytek.viafly.SpeechService";

	private SpeechRecognizer mRecognizer;
	private SpeechSynthesizer mSynthesizer;

	private final ISpeechService.Stub mBinder = new ISpeechService.Stub() {
		public void startRecognize(Intent recognizerIntent, IRecognitionListener listener) {
			mRecognizer.startRecognize(recognizerIntent, listener);
		}

		public void stopRecognize(IRecognitionListener listener) {
			mRecognizer.stopRecognize(listener);
		}

		public void abortRecognize(IRecognitionListener listener) {
			mRecognizer.abortRecognize(listener);
		}

		public boolean isRecognizing(IRecognitionListener listener) {
			return mRecognizer.isRecognizing(listener);
		}

		public void uploadCustomData(String[] data, String dataType, IRecognitionListener listener) {
			mRecognizer.uploadCustomData(data, dataType, null, listener);
		}

		public void searchText(String dataType, String data, IRecognitionListener listener) {
			mRecognizer.mspSearchText(dataType, data, listener);
		}

		public boolean buildGrammar(byte[] grammarContent) {
			return mRecognizer.buildGrammar(grammarContent);
		}

		public int addLexicon(String name, String[] items) {
			return mRecognizer.addLexicon(name, items);
		}

		public void speak(String text, String[] params, ITtsListener listener) {
			mSynthesizer.speak(text, params, listener);
		}

		public boolean isSpeaking(ITtsListener listener) {
			return mSynthesizer.isSpeaking(listener);
		}

		public int stopSpeak(ITtsListener listener) {
			return mSynthesizer.stopSpeak(listener);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mRecognizer = SpeechRecognizer.createInstance(this);
		mRecognizer.initAitalk(4);
		mRecognizer.initMsc("viafly", 15000);
		mSynthesizer = SpeechSynthesizer.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mRecognizer.destory();
		mSynthesizer.destory();
		super.onDestroy();
	}
}
