/*
 * Static wrapper around a native voice-activity detector loaded from the vad-jni library.
 * initialize creates one native handle, kept in the static hVadHandle that all methods share, and
 * sets parameters 0 and 2 to 3000 and 1500. checkVAD then feeds audio chunks to the detector,
 * which returns a Status code and fills a VadData. reset and uninitialize act on the same handle.
 * Because the handle is static, the class drives only one detector at a time.
 */
package com.iflytek.vad;

import java.util.Date;

/**
 * VAD检测
 * 
 */
public class VadChecker {
	private static final String TAG = "ViaFly_VadChecker";

	static {
		// Runs when the class is loaded; if the library cannot be found, this throws
		// UnsatisfiedLinkError.
		System.loadLibrary("vad-jni");
	}

	/**
	 * Codes returned by native_appendData and native_setParam.
	 */
	public static class Status {
		/** 没有出错 */
		public static final int ivVAD_OK = 0;
		/** 错误的参数 */
		public static final int ivVAD_INVARG = 1;
		/** 错误的调用顺序 */
		public static final int ivVAD_INVCALL = 2;
		/** 缓冲区太小 */
		public static final int ivVAD_INSUFFICIENTBUFFER = 3;
		/** 缓冲区已满 */
		public static final int ivVAD_BUFFERFULL = 4;
		/** 定位出语音起点（一般不作为返回值） */
		public static final int ivVAD_FINDSTART = 5;
		/** 定位到语音停顿点 */
		public static final int ivVAD_FINDPAUSE = 6;
		/** 定位出起点同时又定位到一个停顿点 */
		public static final int ivVAD_FINDSTARTANDPAUSE = 7;
		/** 定位出语音终点 */
		public static final int ivVAD_FINDEND = 8;
		/** 定位出起点同时又定位到终点，但是录音时间太短 */
		public static final int ivVAD_FINDSTARTANDEND = 9;
		/** 虽然没有检测到语音，但是由于录音时间比较长，认为已经结束录音 */
		public static final int ivVAD_FINDSTARTTIMEOUT = 10;
		/** 确保没有检测到语音，认为还要继续录音。当没有检测到语音的前提下，录音时间不足也返回该值 */
		public static final int ivVAD_WAIT = 11;
		/** 语音录制过长 */
		public static final int ivVAD_SPEECHTOOLONG = 12;
	}

	/**
	 * Output holder passed to native_appendData, which fills its fields on each call.
	 */
	public static class VadData {
		public int startByte;
		public int endByte;
		public int status;
		public int volumeLevel;
	}

	/**
	 * Zero means no detector exists; it is set by initialize and cleared by uninitialize.
	 */
	static int hVadHandle = 0;

	/**
	 * The handle is passed without a zero check, so initialize must succeed first.
	 */
	public static int checkVAD(byte[] buf, int len, VadData vadData) {
		return native_appendData(hVadHandle, buf, len, vadData);
	}

	public static boolean initialize() {
		Date date = new Date();
		hVadHandle = native_initialize();
		if (hVadHandle != 0) {
			// Type 0 is the begin-point parameter and type 2 is the end-point parameter, the same
			// types used by setBeginPointParam and setEndPointParam.
			native_setParam(hVadHandle, 0, 3000);
			native_setParam(hVadHandle, 2, 1500);
		}

		return (hVadHandle != 0);
	}

	public static boolean isInitialized() {
		return (hVadHandle != 0);
	}

	/**
	 * 
	 * @param vad_Handle
	 *            句柄
	 * @param pDataBuf
	 *            待检测的数据缓冲区
	 * @param nDataLen
	 *            检测的pDataBuf的长度
	 * @param pVadData
	 *            输出时用
	 * @return 状态码
	 */
	public static native int native_appendData(int vad_Handle, byte[] pDataBuf,
			int nDataLen, VadData pVadData);

	public static native int native_initialize();

	public static native void native_reset(int vad_Handle);

	/**
	 * 设置VAD检测参数
	 * @param vad_Handle
	 *            句柄
	 * @param type
	 *            参数类型
	 * @param nParam
	 *            参数值
	 * @return 状态码
	 */
	public static native int native_setParam(int vad_Handle, int type,
			int nParam);

	public static native void native_uninitialize(int vad_Handle);

	public static void reset() {
		if (hVadHandle != 0) {
			native_reset(hVadHandle);
		}
	}
	
	/**
	 * 代理设置VAD前端点的接口
	 */
	public static int setBeginPointParam(int nParam) {
		// -1 means no handle exists, a value that cannot be confused with the Status codes 0 to
		// 12.
		int ret = -1;
		if (hVadHandle != 0) {
			ret = native_setParam(hVadHandle, 0, nParam);
		}
		return ret;
	}
	
	/**
	 * 代理设置VAD后端点的接口
	 */
	public static int setEndPointParam(int nParam) {
		int ret = -1;
		if (hVadHandle != 0) {
			ret = native_setParam(hVadHandle, 2, nParam);
		}
		return ret;
	}
	
	/**
	 * 设置VAD参数
	 */
	public static int setParam(int paramIndex, int value){
		// Unlike the two setters above, this does not check whether a handle exists.
		return native_setParam(hVadHandle, paramIndex, value);
	}

	public static void uninitialize() {
		native_uninitialize(hVadHandle);
		// Zeroing the handle makes isInitialized return false and turns reset and the guarded
		// setters into no-ops.
		hVadHandle = 0;
	}

}
