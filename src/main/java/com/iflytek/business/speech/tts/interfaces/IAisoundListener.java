/*
 * Receives the int argument and byte data of each output callback forwarded by AisoundEngine.
 */
package com.iflytek.business.speech.tts.interfaces;

public interface IAisoundListener {
	public void onOutPutCallBack(int arg, byte[] tts);
}
