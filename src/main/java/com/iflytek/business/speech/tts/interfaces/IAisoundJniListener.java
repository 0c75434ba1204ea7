/*
 * Callbacks taking an int, an int with bytes, and an offset-and-size read request.
 */
package com.iflytek.business.speech.tts.interfaces;

public interface IAisoundJniListener {
	public void onWatchCallBack(int arg);
	public void onOutPutCallBack(int arg, byte[] tts);
	public void onReadResCallBack(int offset, int size);
}
