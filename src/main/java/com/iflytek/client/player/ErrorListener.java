/*
 * Forwards MediaPlayer errors to the IflyMediaPlayer's listener, then marks the player
 * uninitialized and releases it.
 */
package com.iflytek.client.player;

import android.media.MediaPlayer;

import com.iflytek.util.log.Logging;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	private IflyMediaPlayer player;

	ErrorListener(IflyMediaPlayer player) {
		this.player = player;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int i, int i1) {
		if (player.ttsMediaListener != null) {
			Logging.d("IflyMediaPlayer", "MediaPlayer | onError = " + i);
			player.ttsMediaListener.onError(mp, i, i1);
		}
		player.initialized = false;
		player.release();
		// Returning true tells MediaPlayer the error was handled, so it does not call onCompletion
		// afterwards.
		return true;
	}

}
