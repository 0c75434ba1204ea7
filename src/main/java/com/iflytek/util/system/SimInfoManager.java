/*
 * Reads the SIM's operator code from TelephonyManager and derives MCC, MNC and a carrier type from
 * it. Each getter returns an empty string, or SimType.Null, rather than null when no ready SIM
 * gives a code.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 读取当前 SIM 卡的运营商信息
 */
public class SimInfoManager {
	private TelephonyManager mTelephonyManager;

	public SimInfoManager(Context context) {
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * @return SIM 卡的 MCC+MNC，没有 SIM 卡时为空串
	 */
	public String getSimOperator() {
		if (mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return "";
		}
		String operator = mTelephonyManager.getSimOperator();
		return operator == null ? "" : operator;
	}

	public String getMCCNumber() {
		String operator = getSimOperator();
		// For 46001 this gives 460; a code shorter than three characters gives an empty string.
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	public String getMNCNumber() {
		String operator = getSimOperator();
		// For 46001 this gives 01; a code of exactly three characters gives an empty string.
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	public SimType getSimType() {
		String operator = getSimOperator();
		if (operator.length() == 0) {
			return SimType.Null;
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return SimType.China_Mobile;
		}
		if (operator.equals("46001") || operator.equals("46006")) {
			return SimType.China_Unicom;
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return SimType.China_Telecom;
		}
		return SimType.Unknown;
	}
}
