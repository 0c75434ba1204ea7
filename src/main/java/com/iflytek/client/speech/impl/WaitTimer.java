/*
 * Plays a looping wait tone. run opens the raw resource set by setSoundResId, so that call must
 * come before start, and prepares it through SoundManager under the player's lock. It then closes
 * the descriptor and, if preparing worked, turns looping on and starts the player; the thread
 * returns while the player keeps looping.
 */
package com.iflytek.client.speech.impl;

import android.content.res.AssetFileDescriptor;

import com.iflytek.thread.WaitableThread;
import com.iflytek.util.log.LoggingTime;

import java.io.IOException;

/**
 * 等待提示音：在后台循环播放，直到 stopWaiting
 */
final class WaitTimer extends WaitableThread {
	private SoundManager soundManager;
	private int soundResId;

	WaitTimer(SoundManager soundManager) {
		this.soundManager = soundManager;
	}

	void setSoundResId(int resId) {
		soundResId = resId;
	}

	void stopWaiting() {
		shutdown();
	}

	@Override
	public void run() {
		synchronized (soundManager.player) {
			try {
				AssetFileDescriptor afd = soundManager.context.getResources().openRawResourceFd(soundResId);
				boolean prepared = soundManager.prepareSound(afd);
				afd.close();
				if (prepared) {
					soundManager.player.setLooping(true);
					soundManager.startPlayer();
				}
			} catch (IOException e) {
				// On failure nothing plays.
				LoggingTime.e("SPEECH_SoundManager", "WaitTimer error", e);
			}
		}
	}
}
