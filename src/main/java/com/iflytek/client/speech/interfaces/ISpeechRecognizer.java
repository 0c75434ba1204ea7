/*
 * Declares the recognizer's operations: starting, stopping, aborting and querying a session, each
 * taking the caller's IRecognitionListener. It also covers text search, custom data upload, adding
 * lexicons, building a grammar and reading an error code.
 */
package com.iflytek.client.speech.interfaces;

import android.content.Intent;

import com.iflytek.business.speech.IRecognitionListener;

public interface ISpeechRecognizer {
	public void startRecognize(Intent intent, IRecognitionListener listener);

	public void stopRecognize(IRecognitionListener listener);

	public void abortRecognize(IRecognitionListener listener);

	public boolean isRecognizing(IRecognitionListener listener);

	public void mspSearchText(String type, String text, IRecognitionListener listener);

	public void uploadCustomData(String[] data, String type, String user, IRecognitionListener listener);

	public int addLexicon(String name, String[] items);

	public int addLexicon(String name, String[] items, int start);

	public boolean buildGrammar(byte[] grammar);

	public int getMscErrorCode();
}
