/*
 * Plays 16 kHz 16-bit mono PCM through a single streaming AudioTrack, created in the constructor
 * for the given stream type. play starts the track when it is not already playing and then writes
 * each chunk; stop halts it and release frees it. All three are synchronized, so a write and a
 * stop from different threads never interleave.
 */
package com.iflytek.client.player;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.iflytek.util.log.Logging;

/**
 * 流式播放合成的 PCM 数据（16kHz、16bit、单声道）
 */
public class IflyAudioPlayer {
	private static final String TAG = "SPEECH_IflyAudioPlayer";
	private static final int SAMPLE_RATE = 16000;

	private int streamType;
	private AudioTrack audioTrack;

	public IflyAudioPlayer(int streamType) {
		this.streamType = streamType;
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is at least SAMPLE_RATE bytes, which is 16000 bytes or half a second of
		// 16-bit mono audio, even when the device minimum is smaller.
		audioTrack = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE), AudioTrack.MODE_STREAM);
	}

	public int getStreamType() {
		return streamType;
	}

	/**
	 * 播放一段 PCM 数据，阻塞到数据写入播放器
	 * @param size 数据字节数
	 */
	public synchronized void play(int size, byte[] data) {
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Logging.e(TAG, "play but AudioTrack not initialized");
			return;
		}
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
		audioTrack.write(data, 0, size);
	}

	public synchronized void stop() {
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			audioTrack.stop();
		}
	}

	public synchronized void release() {
		audioTrack.release();
	}
}
