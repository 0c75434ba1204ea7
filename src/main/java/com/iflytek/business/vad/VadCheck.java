/*
 * Static facade over VadChecker that passes each call straight through. The exception is checkVAD,
 * which copies the native result object's start byte, end byte, status and volume level into the
 * caller's VadData.
 */
package com.iflytek.business.vad;

import com.iflytek.vad.VadChecker;

public class VadCheck {
	
	public static boolean initialize() {
		return VadChecker.initialize();
	}

	public static void uninitialize() {
		VadChecker.uninitialize();
	}
	
	/**
	 * data must be non-null; its four fields are overwritten after the native check returns, and
	 * the check's own return code is passed back unchanged.
	 */
	public static int checkVAD(byte[] pri_data, int len, VadData data) {
		VadChecker.VadData tmp_data = new VadChecker.VadData();
		int result = VadChecker.checkVAD(pri_data, len, tmp_data);
		data.startByte = tmp_data.startByte;
		data.endByte = tmp_data.endByte;
		data.status = tmp_data.status;
		data.volumeLevel = tmp_data.volumeLevel;
		
		return result;
	}

	public static void reset() {
		VadChecker.reset();
	}

	public static int setBeginPointParam(int millisecond) {
		return VadChecker.setBeginPointParam(millisecond);
	}

	public static int setEndPointParam(int millisecond) {
		return VadChecker.setEndPointParam(millisecond);
	}
}
