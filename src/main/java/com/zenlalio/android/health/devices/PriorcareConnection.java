/*
 * Frames a byte stream from a connected device and forwards the decoded ECG, SpO2 wave and
 * SpO2/PR/HR values. A read thread appends received bytes to the shared mBuffer under mLock. A
 * parse thread scans that buffer under the same lock for frames: a header byte with the top bit
 * clear, followed by bytes with the top bit set. connect() starts both threads, replacing any
 * earlier pair, and disConnect() stops them. Wave samples go to static arrays only while data is
 * accepted, and parameter frames go to mHandler as message 2.
 */
package com.zenlalio.android.health.devices;

import android.os.Bundle;
import android.os.Message;

import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.widget.CardiographDataArray;
import com.zenlalio.android.health.widget.SpO2DataArray;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class PriorcareConnection extends Connection{
	private String TAG = "PriorcareConnection";
	
	private PriorcareReadThread mReadThread;
	
	private ParseThread mParseThread;
	
	private final int BUFFER_LEN=10*1024;
	
	/**
	 * Holds bytes received but not yet parsed, and mBufferLen counts them; both are shared by the
	 * two threads and must only be touched while holding mLock.
	 */
	private byte[] mBuffer = new byte[BUFFER_LEN];
	
	private final int CMD_BUFFER_LEN=9;
	
	/**
	 * Holds one frame being decoded; 9 bytes covers the longest frame length (7) that
	 * getValidFrameLen returns.
	 */
	private byte[] mCmdBuffer = new byte[CMD_BUFFER_LEN];
	
	private int mBufferLen = 0;
	
	private final Object mLock = new Object();
	
	/**
	 * A set top bit marks a data byte; a header byte has this bit clear.
	 */
	private final int PACKAGE_HEADER_MASK = 0x80;
	
	private final int ECG_SPO2_WAVE_FRAME_HEADER = 0x02;
	
	private final int ECG_SPO2_WAVE_FRAME_LEN = 6;
	
	private final int SpO2_PR_HR_PARAM_FRAME_HEADER = 0x04;

	private final int SpO2_PR_HR_PARAM_FRAME_LEN = 7;
	
	private boolean mAcceptData;
	
	public PriorcareConnection(FileDescriptor in, FileDescriptor out) {
		super(in, out);
	}
	
	public PriorcareConnection(InputStream in, OutputStream out) {
		super(in, out);
	}

	@Override
	public synchronized void disConnect(){
		super.disConnect();
		if(mReadThread != null){
			mReadThread.cancel();
			mReadThread = null;
		}
		if(mParseThread != null){
			mParseThread.cancel();
			mParseThread = null;
		}
	}
	
	@Override
	public synchronized void connect(){
		if(mReadThread != null){
			mReadThread.cancel();
			mReadThread = null;
		}
		if(mParseThread != null){
			mParseThread.cancel();
			mParseThread = null;
		}
		super.connect();
		mReadThread = new PriorcareReadThread();
		mReadThread.start();
		mParseThread = new ParseThread();
		mParseThread.start();
	}
	
	@Override
	public void setDataAccept(boolean accept) {
		this.mAcceptData = accept;
	}
	
	@Override
	public void sendDisconnectMsg() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 19;
			mHandler.sendMessage(msg);
		}
	}
	
	class ParseThread extends Thread{
		
		private boolean mIsCanceled = false;
		
		private int ecg_counter = 0;
		
		private long startTime = 0;
		private long currentTime = 0;
		
		public void cancel(){
			mIsCanceled = true;
			interrupt();
		}
		
		@Override
		public void run() {
			setName("ParseThread");
			// Polls about every 5 ms, holding mLock only for the scan itself so the reader can
			// append in between.
			while(isConnected() && !mIsCanceled){
				try{
					synchronized(mLock){
						findValidPackage();
					}
					sleep(5);
				}catch(Exception e){
					LogUtils.e(TAG, e);
				}
			}
		}
			
		private void findValidPackage(){
			for(int i=0; i<mBufferLen; i++){
				if((mBuffer[i]&PACKAGE_HEADER_MASK) == PACKAGE_HEADER_MASK){
					continue;
				}
				int validFrameLen = getValidFrameLen(mBuffer[i]);
				if(validFrameLen == 0){
					continue;
				}
				// A frame cut off at the end is moved to the front and kept for the next pass,
				// e.g. mBufferLen 10 with a 0x04 header at i=6 needs 7 bytes, so bytes 6..9 become
				// 0..3 and mBufferLen becomes 4.
				if(i+validFrameLen > mBufferLen){
					for(int j=0; j<mBufferLen-i; j++){
						mBuffer[j] = mBuffer[j+i];
					}
					mBufferLen = mBufferLen-i;
					return;	
				}
				//check tail
				boolean bInvalidTail = false;
				// If any byte after the header has its top bit clear, this header is skipped and
				// scanning resumes at the next byte.
				for(int j=1; j<validFrameLen; j++){
					if((mBuffer[i+j]&PACKAGE_HEADER_MASK)!=PACKAGE_HEADER_MASK){
						bInvalidTail = true;
						break;
					}
				}
				if(bInvalidTail){
					continue;
				}
				// Clearing first stops bytes from an earlier, longer frame from lingering past a
				// shorter one.
				for(int k=0; k<CMD_BUFFER_LEN; k++){
					mCmdBuffer[k] = 0;
				}
				System.arraycopy(mBuffer, i, mCmdBuffer, 0, validFrameLen);
				analysisFrame(validFrameLen);
				// Together with the loop's i++, this moves the scan to the first byte after the
				// frame.
				i=i+validFrameLen-1;
			}
			// Every scanned byte that did not start a partial frame is discarded, including bytes
			// that belong to no frame.
			mBufferLen=0;
		}
		
		private int getValidFrameLen(byte frameType){
			switch(frameType){
			case ECG_SPO2_WAVE_FRAME_HEADER:
				return ECG_SPO2_WAVE_FRAME_LEN;
				
			case SpO2_PR_HR_PARAM_FRAME_HEADER:
				return SpO2_PR_HR_PARAM_FRAME_LEN;
			
			default:
				return 0;
			}
		}
		
		private void analysisFrame(int validFrameLen){
			if(validFrameLen <= 2){
				return;
			}
			// Byte 1 carries the top bits of the data bytes, with bit n going to byte n+2; e.g.
			// 0x85 sets the top bit of bytes 2 and 4 and clears it on the others.
			byte bit_data = mCmdBuffer[1];
			for(int i=2; i<validFrameLen; i++){
				mCmdBuffer[i] = (byte) (mCmdBuffer[i]&0x7f);
				if((bit_data & (0x01<<(i-2))) != 0){
					mCmdBuffer[i] = (byte) (mCmdBuffer[i]|0x80);
				}
			}
			
			switch(mCmdBuffer[0]){
			case ECG_SPO2_WAVE_FRAME_HEADER:
				int ECG = (mCmdBuffer[2]&0xff);
				int SPO2_PLETH = (mCmdBuffer[3]&0xff);
				
				if (mAcceptData) {
					CardiographDataArray.addEcgData2Array(ECG);
					SpO2DataArray.addSpo2Data2Array(SPO2_PLETH);
				}
				break;
				
			case SpO2_PR_HR_PARAM_FRAME_HEADER:
				int SPO2 = (mCmdBuffer[2] & 0xff);
				// PR and HR are big-endian pairs, e.g. bytes 0x00, 0x48 give 72.
				int PR = ((mCmdBuffer[3] & 0xff) << 8) + (mCmdBuffer[4] & 0xff);
				int HR = ((mCmdBuffer[5] & 0xff) << 8) + (mCmdBuffer[6] & 0xff);
				
				if(mHandler != null){
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					
					Bundle bundle = new Bundle();
					bundle.putInt("SPO2", SPO2);
					// HR and PR values above 255 are left out of the bundle, while SPO2 is always
					// put.
					if(HR <= 255){
						bundle.putInt("HR", HR);
					}
					if(PR <= 255){
						bundle.putInt("PR", PR);
					}
					msg.setData(bundle);

					mHandler.sendMessage(msg);
				}
				
				break;
				
			}
		}
	}
	
	class PriorcareReadThread extends Thread{
		private long mStartTime = 0;
		
		private boolean mIsCanceled = false;
		
		public void cancel(){
			mIsCanceled = true;
			interrupt();
		}
		
		@Override
		public void run(){
			setName("PriorcareReadThread");
			try {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					// Message 18 is sent once when reading starts.
					msg.what = 18;
					mHandler.sendMessage(msg);
				}
				
				byte[] buffer = new byte[512];
				while(isConnected() && !mIsCanceled) {
					int availLen = 0;
					if(mInput != null){
						try {
							availLen = mInput.available();
						} catch (IOException e) {
							LogUtils.e(TAG, e);
						}
					}
					long currentTime = System.currentTimeMillis();
					if (mStartTime == 0) {
						mStartTime = currentTime;
					}
					try {
						int receLen = 0;
						// mStartTime is reset after each received chunk, so the 8000 ms check
						// below counts time since the last data, not since connect.
						if(availLen > 0){						
							Arrays.fill(buffer, (byte)0);
							receLen = receive(buffer, 0, 512);
							if (receLen > 0) {
								synchronized(mLock){
									// When the chunk would fill the buffer, only the bytes that
									// fit are copied and the rest are dropped, e.g. mBufferLen
									// 10200 with receLen 100 copies 40 bytes and caps mBufferLen
									// at 10240.
									if(mBufferLen + receLen >= BUFFER_LEN){
										System.arraycopy(buffer, 0, mBuffer, mBufferLen, 
												BUFFER_LEN-mBufferLen);
										mBufferLen = BUFFER_LEN;
									}else{
										System.arraycopy(buffer, 0, mBuffer, mBufferLen, 
												receLen);
										mBufferLen = mBufferLen + receLen;
									}
								}
								mStartTime = System.currentTimeMillis();
							}
						}else{
							if (mStartTime > 0 && (currentTime - mStartTime >= 8000)) {
								LogUtils.d(TAG,"PriorcareReadThread.run(),not receive data more than 8 second, disconnect!");
								sendDisconnectMsg();
								disConnect();
								return;
							}
						}
						sleep(10);
					} catch (IOException e) {
						// A receive failure ends the connection the same way as the timeout: send
						// message 19, then disconnect.
						sendDisconnectMsg();
						disConnect();
						LogUtils.d(TAG, "PriorcareReadThread.run(), e=" + e);
						return;
					}
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}
		}
	}

}
