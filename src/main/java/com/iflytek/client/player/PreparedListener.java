/*
 * Logs and relays MediaPlayer's prepared event to the IflyMediaPlayer's ttsMediaListener when one
 * is set; unlike the error and completion listeners, it leaves the player unreleased.
 */
package com.iflytek.client.player;

import android.media.MediaPlayer;

import com.iflytek.util.log.Logging;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	private IflyMediaPlayer player;
	
	PreparedListener(IflyMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp) {
		Logging.d("IflyMediaPlayer", "MediaPlayer | onPrepared");
		if(player.ttsMediaListener != null){
			player.ttsMediaListener.onPrepared(mp);
		}
	}

}
