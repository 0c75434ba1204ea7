/*
 * Four public int fields, overwritten by VadCheck.checkVAD on each call.
 */
package com.iflytek.business.vad;

/**
 * checkVAD 的结果数据
 */
public class VadData {
	public int startByte;
	public int endByte;
	public int status;
	public int volumeLevel;
}
