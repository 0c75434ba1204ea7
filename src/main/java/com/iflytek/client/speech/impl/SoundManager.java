/*
 * Plays short feedback tones from raw resources through one MediaPlayer. setSoundResource maps the
 * five TONE_ slots to resource ids. playSound prepares and plays a tone and blocks the calling
 * thread until it ends, while playWaitSound hands the id to a WaitTimer instead. playSound and
 * stopPlay both lock on the player, so they never run at the same time. release stops and frees
 * the player, after which it cannot be used.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.iflytek.util.log.LoggingTime;

import java.io.IOException;

public class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final int TONE_START = 0;
	public static final int TONE_STOP = 1;
	public static final int TONE_WAIT = 2;
	public static final int TONE_RESULT = 3;
	public static final int TONE_ERROR = 4;

	Context context;
	/**
	 * Milliseconds that playSound sleeps after starting TONE_START, before it starts polling;
	 * setStartDealy changes it.
	 */
	private int startDelay = 350;

	/**
	 * Indexed by the TONE_ constants; a zero entry means that slot has no tone.
	 */
	private int[] toneResources = new int[5];

	MediaPlayer player = new MediaPlayer();
	private WaitTimer waitTimer;

	public SoundManager(Context context) {
		super();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		this.context = context;
		waitTimer = new WaitTimer(this);
	}

	final boolean startPlayer() {
		try {
			player.start();
		} catch (Exception e) {
			LoggingTime.d("SPEECH_SoundManager", "start error", e);
			return false;
		}

		return true;
	}

	final boolean prepareSound(AssetFileDescriptor afd) {
		try {
			// reset returns the player to the idle state, which setDataSource needs after an
			// earlier tone.
			player.reset();
			player.setOnPreparedListener(null);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设备播放的声音类型
			player.prepare();
		} catch (IOException ioe) {
			LoggingTime.e("SPEECH_SoundManager", "setDataSource error", ioe);
			return false;
		} catch (Exception e) {
			LoggingTime.e("SPEECH_SoundManager", "setDataSource error", e);
			return false;
		}

		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
	}

	public void playSound(int type) {
		if (type < TONE_START || type > TONE_ERROR) {
			return;
		}

		int resId = toneResources[type];
		if (resId == 0) {
			return;
		}

		boolean bSuc = false;
		synchronized (player) {
			try {
				Resources res = context.getResources();
				// A failure while opening or preparing leaves bSuc false, and nothing is played.
				AssetFileDescriptor afd = res.openRawResourceFd(resId);
				bSuc = prepareSound(afd);
				afd.close();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (bSuc) {
				player.setLooping(false);
				startPlayer();

				LoggingTime.i("SPEECH_SoundManager",
						"playSound start type = " + type);
				if (type == TONE_START) {
					try {
						LoggingTime.i("SPEECH_SoundManager",
								"playSound mStartDelay=" + startDelay);
						Thread.sleep(startDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Polls every 50 ms, so the call returns only when the tone has finished or has
				// been stopped.
				while (player.isPlaying()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				LoggingTime.i("SPEECH_SoundManager", "playSound ok ");

			}

		}
	}

	public void playWaitSound(int type) {
		if (type < TONE_START || type > TONE_ERROR) {
			return;
		}

		int resId = toneResources[type];
		if (resId == 0) {
			return;
		}

		waitTimer.setSoundResId(resId);
		waitTimer.start();

	}

	public void release() {
		stopPlay();

		player.release();
	}

	public void setSoundResource(int[] soundResource) {
		// Every slot is cleared first, so slots that get no copied entry stay zero and play
		// nothing. For example, a three-element array leaves TONE_RESULT and TONE_ERROR silent,
		// and elements beyond the fifth are ignored.
		for (int i = 0; i < toneResources.length; i++) {
			toneResources[i] = 0;
		}

		if (soundResource == null) {
			LoggingTime.e("SPEECH_SoundManager", "setToneResource null resource.");
			return;
		}

		int copyLength = soundResource.length;
		if (soundResource.length > toneResources.length) {
			copyLength = toneResources.length;
		}

		System.arraycopy(soundResource, 0, toneResources, 0, copyLength);
	}

	public void setStartDealy(int delayTime) {
		startDelay = delayTime;
	}

	public void stopPlay() {
		LoggingTime.d("SPEECH_SoundManager", "WaitTimer cancel");
		synchronized (player) {
			waitTimer.stopWaiting();
			if (player.isPlaying()) {
				try {
					player.stop();
				} catch (IllegalStateException e) {
					LoggingTime.d("SPEECH_SoundManager", "stopPlay", e);
				}
			}
		}
	}

}
