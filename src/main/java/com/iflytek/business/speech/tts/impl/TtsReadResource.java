/*
 * Serves byte ranges of a synthesis resource. It reads from the bundled asset Resource.mp3 when
 * that opens at construction, and otherwise from a fixed SD card file. The choice is made once in
 * the constructor and kept in mReadAsset. Streams are opened lazily in readRes and released by
 * close, after which readRes reopens them.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class TtsReadResource {
	private InputStream mInput;
	private RandomAccessFile mAccessFile;
	private boolean mReadAsset;
	private Context mContext;
	private static final String RESOURCE_PATH = "Resource.mp3";
	private static final String SD_RESOURCE_PATH = "/sdcard/Aisound5/Resource.irf";
	
	private static final String TAG = "SPEECH_TtsReadResource" ;
	
	public TtsReadResource(Context context){
		mContext = context;
		try {
			if (mInput == null){
				mInput = mContext.getResources().getAssets().open(RESOURCE_PATH);
			}
			mReadAsset = true;
		} catch (IOException e) {
			e.printStackTrace();
			mReadAsset = false;
		}
	}
	
	public void close(){
		try {
			if (mInput != null){
				mInput.close();
			}
			
			if (mAccessFile != null){
				mAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mInput = null;
		mAccessFile = null;
	}
	
	public byte[] readRes(int offset, int size){
		// The returned buffer always has the requested length; if an IO error occurs or fewer
		// bytes are read, its unfilled tail stays zero.
		byte[] out = new byte[size];
		if (mReadAsset){
			try {
				if (mInput == null){
					mInput = mContext.getResources().getAssets().open(RESOURCE_PATH);
				}
				
				mInput.reset();
				mInput.skip(offset);
				mInput.read(out, 0, size);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Logging.d(TAG, "Aisound Read From sdcard");
			try {
				if (mAccessFile == null){
					mAccessFile = new RandomAccessFile(SD_RESOURCE_PATH, "r");
				}
				// seek counts offset from the start of the file, so reads may be requested in any
				// order.
				mAccessFile.seek(offset);
				mAccessFile.read(out, 0, size);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return out;
	}
}
