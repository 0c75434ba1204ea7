/*
 * Records 16 kHz 16-bit mono microphone audio on its own thread and passes each frame to a
 * PcmRecordListener. startRecording opens the AudioRecord and starts the thread. run reads frames
 * until the recording flag is cleared or a read returns nothing. stop clears the flag, joins the
 * thread and stops the device; release also frees it. The flag is volatile because stop writes it
 * from another thread while run polls it.
 */
package com.iflytek.client.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.util.log.Logging;

/**
 * 麦克风录音（16kHz、16bit、单声道），在录音线程中把数据交给 PcmRecordListener
 */
public class PcmRecorder implements Runnable {
	private static final String TAG = "SPEECH_PcmRecorder";
	public static final int SAMPLE_RATE = 16000;
	/** 每次读取 40ms 的数据 */
	private static final int FRAME_SIZE = SAMPLE_RATE * 2 / 25;

	private PcmRecordListener listener;
	private AudioRecord audioRecord;
	private Thread thread;
	private volatile boolean recording = false;

	public PcmRecorder(PcmRecordListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始录音
	 * @return 麦克风打开失败时返回 false
	 */
	public synchronized boolean startRecording() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer holds at least four frames (5120 bytes), or the device minimum if that is
		// larger.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, FRAME_SIZE * 4));
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			Logging.e(TAG, "startRecording error", e);
			return false;
		}
		recording = true;
		thread = new Thread(this, "PcmRecorder");
		thread.start();
		return true;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[FRAME_SIZE];
		long total = 0;
		while (recording) {
			int len = audioRecord.read(buffer, 0, buffer.length);
			// A zero or negative read, which is an AudioRecord error code, ends the thread.
			if (len <= 0) {
				Logging.d(TAG, "read end " + len);
				break;
			}
			total += len;
			// Elapsed ms = total bytes × 1000 ÷ 32000, so three full frames (3840 bytes) give 120.
			// The same buffer is refilled on the next read, so the listener must use or copy the
			// data before returning.
			listener.onRecordData(buffer, len, total * 1000 / (SAMPLE_RATE * 2));
		}
	}

	/**
	 * 停止录音，等待录音线程结束
	 */
	public synchronized void stop() {
		recording = false;
		// Join is skipped when stop runs on the recording thread itself, for example from
		// onRecordData, because that thread would otherwise wait on itself forever.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		thread = null;
		if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.stop();
		}
	}

	public synchronized void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
