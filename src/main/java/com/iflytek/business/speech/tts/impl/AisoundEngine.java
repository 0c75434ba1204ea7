/*
 * Wraps the static Aisound native calls and adapts their callbacks. The constructor opens a
 * TtsReadResource and registers this object as the Aisound callback. Output callbacks are
 * forwarded to the IAisoundListener. Resource read requests are answered with bytes from
 * TtsReadResource, which are copied back through JniReadResCopy. destory closes the resource
 * before destroying the native engine.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.aisound.Aisound;
import com.iflytek.aisound.AisoundEventListener;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;

public class AisoundEngine implements AisoundEventListener{
	
	private IAisoundListener mAisoundListener;
	private TtsReadResource mResource;
	
	public AisoundEngine(Context context, IAisoundListener listener){
		mAisoundListener = listener;
		mResource = new TtsReadResource(context);
		Aisound.setAisoundCallbak(this);
	}
	
	public int init(){
		return Aisound.JniCreate();
	}
	
	public int speak(String text, int iSpeed, int iVol, int iPitch, int voiceId, int format){
		return Aisound.JniSpeak(text, iSpeed, iVol, iPitch, voiceId, format);	
	}
	
	public int stop(){
		return Aisound.JniStop();
	}
	
	public void destory(){
		if (mResource != null){
			mResource.close();
		}
		Aisound.JniDestory();
	}

	@Override
	public void onOutPutCallBack(int arg, byte[] data) {
		if (mAisoundListener != null){
			mAisoundListener.onOutPutCallBack(arg, data);
		}
	}
	

	@Override
	public void onWatchCallBack(int arg) {
	}

	@Override
	public void onReadResCallBack(int offset, int size) {
		// The resource is nulled only by its own close, so after destory the field still holds it
		// and later reads reopen streams lazily.
		if (mResource != null){
			byte[] data = mResource.readRes(offset, size);
			if (data != null){
				Aisound.JniReadResCopy(data.length, data);
			}
		}
	}

}
