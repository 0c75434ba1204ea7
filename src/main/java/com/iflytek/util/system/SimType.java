package com.iflytek.util.system;

/**
 * SIM 卡所属运营商
 * @see SimInfoManager
 */
public enum SimType {
	/** 没有 SIM 卡 */
	Null,
	/** 未知运营商 */
	Unknown,
	China_Mobile,
	China_Unicom,
	China_Telecom,
}
