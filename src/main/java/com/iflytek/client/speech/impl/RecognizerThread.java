/*
 * Runs a recognition session's control steps on one worker thread. Any thread posts Messages
 * through sendMessage, and threadProc takes them in order, so starting, stopping the recording and
 * finishing never overlap. Each step reads and moves the shared SpeechRecognizer's state: from
 * Recording through EndRecord to WaitResult on stop, and to Idle on finish. stopRecorder and
 * stopEngines are shared by both paths.
 */
package com.iflytek.client.speech.impl;

import android.os.Message;

import com.iflytek.thread.BaseThread;
import com.iflytek.util.log.LoggingTime;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 识别控制线程，依次处理：1 开始识别(obj 为 RecognizeTask)，2 停止录音并等待结果，
 * 3 结束识别(arg1 为 1 时由引擎结束，回调结果或错误；否则为取消)
 */
final class RecognizerThread extends BaseThread {
	private static final String TAG = "SPEECH_SpeechRecognizer";

	private SpeechRecognizer recognizer;
	/**
	 * Unbounded, so add never blocks or fails.
	 */
	private LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();

	RecognizerThread(SpeechRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	void sendMessage(Message msg) {
		messageQueue.add(msg);
	}

	@Override
	protected void threadProc() {
		// BaseThread.stop clears running and interrupts; the interrupted take goes to continue,
		// which re-checks running and ends the loop.
		while (running) {
			Message msg;
			try {
				msg = messageQueue.take();
			} catch (InterruptedException e) {
				continue;
			}
			LoggingTime.d(TAG, "RecognizerThread msg=" + msg.what + " state=" + recognizer.state);
			switch (msg.what) {
			// The task runs inline, so later messages, even a stop, wait until it returns.
			case 1:
				((RecognizeTask) msg.obj).run();
				break;
			case 2:
				stopRecord();
				break;
			case 3:
				finish(msg.arg1 == 1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 停止录音，并把已录到的数据全部交给引擎
	 */
	static void stopRecorder(SpeechRecognizer sr) {
		if (sr.pcmRecorder != null) {
			sr.pcmRecorder.stop();
		}
		// Must run before the state leaves Recording, since VadThread drops chunks in any other
		// state.
		sr.vadThread.flush();
	}

	static void stopEngines(SpeechRecognizer sr) {
		if (SpeechRecognizer.isIvwMode(sr.flags)) {
			sr.ivwEngine.stop();
		}
		if (SpeechRecognizer.isAitalkMode(sr.flags)) {
			sr.aitalkRecognizer.stopTalk();
		}
		if (SpeechRecognizer.isMscMode(sr.flags) && sr.mscRecognizer.isRuning()) {
			sr.mscRecognizer.abortRecognize();
		}
	}

	private void stopRecord() {
		SpeechRecognizer sr = recognizer;
		if (sr.state != RecognizerState.Recording) {
			return;
		}
		stopRecorder(sr);
		SpeechRecognizer.changeStatus(sr, RecognizerState.EndRecord);
		sr.soundManager.playSound(SoundManager.TONE_STOP);
		if (SpeechRecognizer.isIvwMode(sr.flags)) {
			sr.ivwEngine.stop();
		} else {
			if (SpeechRecognizer.isAitalkMode(sr.flags)) {
				sr.aitalkRecognizer.endData();
			}
			if (SpeechRecognizer.isMscMode(sr.flags)) {
				sr.mscRecognizer.stopRecognize();
			}
			// With no recognizer still running, notifyFinish is called right away instead of
			// waiting for a result.
			if (!sr.aitalkRecognizer.isRuning() && !sr.mscRecognizer.isRuning()) {
				sr.notifyFinish();
			}
		}
		SpeechRecognizer.changeStatus(sr, RecognizerState.WaitResult);
		sr.soundManager.playWaitSound(SoundManager.TONE_WAIT);
	}

	private void finish(boolean self) {
		SpeechRecognizer sr = recognizer;
		if (sr.state == RecognizerState.Recording) {
			stopRecorder(sr);
			SpeechRecognizer.changeStatus(sr, RecognizerState.EndRecord);
		}
		sr.soundManager.stopPlay();
		stopEngines(sr);
		if (self) {
			SpeechRecognizer.onSelfFinish(sr);
		} else {
			sr.currentListener = null;
		}
		SpeechRecognizer.changeStatus(sr, RecognizerState.Idle);
	}
}
