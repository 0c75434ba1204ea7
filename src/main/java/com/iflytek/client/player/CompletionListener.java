/*
 * Relays MediaPlayer completion to an IflyMediaPlayer, releasing the player first and only then
 * notifying its ttsMediaListener, if one is set.
 */
package com.iflytek.client.player;

import android.media.MediaPlayer;

import com.iflytek.util.log.Logging;

final  class CompletionListener implements MediaPlayer.OnCompletionListener {
	private IflyMediaPlayer player;
	
	CompletionListener(IflyMediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public final  void onCompletion(MediaPlayer mp) {
		Logging.d("IflyMediaPlayer", "MediaPlayer | onCompletion");
		player.release();
		if(player.ttsMediaListener != null){
			player.ttsMediaListener.onCompleted(mp);
		}
	}

}
