/*
 * Supplies device and network facts for operation requests and serves as their HTTP context. The
 * constructor passes the context and a new SimInfoManager to networkConnectionChange, which is
 * inherited from BaseEnvironment, so that step runs once at construction. getApnType reports WIFI
 * whenever ConnectionManager says the current type is TYPE_WIFI, and otherwise asks ApnManager.
 * UID and SID are read from a private SharedPreferences file and are null until something stores
 * them.
 */
package com.iflytek.business.operation.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.util.system.ApnAccessorType;
import com.iflytek.util.system.ApnManager;
import com.iflytek.util.system.BaseEnvironment;
import com.iflytek.util.system.ConnectionManager;
import com.iflytek.util.system.SimInfoManager;

/**
 * 应用与网络环境信息，也是 HTTP 请求的上下文（代理与认证来自当前 APN）
 */
public class AppConfig extends BaseEnvironment implements HttpContext {
	/** 运营登录返回的 UID 与 SID（见 RunConfigInfo）保存在此，未登录时为 null */
	private static final String PREFS_NAME = "iflytek_app_config";

	private Context mContext;

	public AppConfig(Context context) {
		mContext = context;
		networkConnectionChange(context, new SimInfoManager(context));
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * @return 当前网络的接入类型，WiFi 时为 WIFI
	 */
	public ApnAccessorType getApnType() {
		if (new ConnectionManager(mContext).getCurrentNetworkType() == ConnectivityManager.TYPE_WIFI) {
			return ApnAccessorType.WIFI;
		}
		// A new ApnManager and SimInfoManager are built on each call rather than kept in fields.
		return new ApnManager(mContext, new SimInfoManager(mContext)).getAPNType();
	}

	/**
	 * @return 设备 IMEI，无权限读取时为 null
	 */
	public String getIMEI() {
		try {
			return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getUid() {
		// Reads key "uid" from the PREFS_NAME file, defaulting to null when the key was never
		// written; getSid does the same with "sid".
		return prefs().getString("uid", null);
	}

	public String getSid() {
		return prefs().getString("sid", null);
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
