/*
 * Declares speaking text with parameters, stopping it and checking it, each call tied to an
 * ITtsListener.
 */
package com.iflytek.client.speech.interfaces;

import com.iflytek.business.speech.ITtsListener;

public interface ISpeechSynthesizer {
	public void speak(String text, String[] params, ITtsListener listener);

	public int stopSpeak(ITtsListener listener);

	public boolean isSpeaking(ITtsListener listener);
}
