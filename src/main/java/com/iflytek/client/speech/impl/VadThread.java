/*
 * Runs voice activity detection on recorded audio. Byte chunks arrive in audioQueue, and process
 * checks each with VadCheck and forwards it to the engines through dispatchRecordData. It then
 * posts volume and speech-start, speech-end or stop messages to the recognizer's MessageHandler.
 * flush lets another thread drain the queue synchronously, and process and flush lock the same
 * object.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.business.vad.VadCheck;
import com.iflytek.business.vad.VadData;
import com.iflytek.business.vad.VadStatus;
import com.iflytek.thread.BaseThread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 端点检测线程：对录音数据做 VAD，把数据交给识别引擎，并通知音量、语音起点与终点
 */
final class VadThread extends BaseThread {
	private SpeechRecognizer recognizer;
	LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();
	/**
	 * Reused for every chunk and filled by checkVAD, which sets the volumeLevel read below.
	 */
	private VadData vadData = new VadData();

	VadThread(SpeechRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	protected void threadProc() {
		while (running) {
			byte[] data;
			try {
				data = audioQueue.take();
			} catch (InterruptedException e) {
				continue;
			}
			process(data);
		}
	}

	/**
	 * 处理队列中剩余的数据
	 */
	synchronized void flush() {
		byte[] data;
		while ((data = audioQueue.poll()) != null) {
			process(data);
		}
	}

	private synchronized void process(byte[] data) {
		SpeechRecognizer sr = recognizer;
		// Chunks arriving after recording has ended are dropped, not sent to the engines.
		if (sr.state != RecognizerState.Recording && sr.state != RecognizerState.BeginRecord) {
			return;
		}
		int status = VadCheck.checkVAD(data, data.length, vadData);
		SpeechRecognizer.dispatchRecordData(sr, data, data.length);
		MessageHandler handler = sr.messageHandler;
		handler.obtainMessage(MessageHandler.MSG_VOLUME, vadData.volumeLevel, 0).sendToTarget();
		switch (status) {
		case VadStatus.ivVAD_FINDSTART:
			handler.sendEmptyMessage(MessageHandler.MSG_SPEECH_BEGIN);
			break;
		case VadStatus.ivVAD_FINDSTARTANDEND:
			handler.sendEmptyMessage(MessageHandler.MSG_SPEECH_BEGIN);
			handler.sendEmptyMessage(MessageHandler.MSG_SPEECH_END);
			break;
		case VadStatus.ivVAD_FINDEND:
			handler.sendEmptyMessage(MessageHandler.MSG_SPEECH_END);
			break;
		case VadStatus.ivVAD_FINDSTARTTIMEOUT:
		// A start timeout or overlong speech both ask the recognizer to stop.
		case VadStatus.ivVAD_SPEECHTOOLONG:
			handler.sendEmptyMessage(MessageHandler.MSG_STOP);
			break;
		default:
			break;
		}
	}
}
