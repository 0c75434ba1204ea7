/*
 * Single callback that receives a byte array of audio data and returns a boolean.
 */
package com.iflytek.business.speech.msc.interfaces;

public interface ITtsMscListener {
	
	public boolean onAudioGet(byte[] data);

}
