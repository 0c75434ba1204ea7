/*
 * Supplies the text-to-speech connection settings as comma-separated key=value strings.
 * getInitParam builds the startup parameters from device data held in an AppConfig and embeds the
 * endpoint from getServerUrl, while getSessionParam returns a fixed voice and audio format.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.impl.MscConfig;

public class TtsMscConfig extends MscConfig {
	public static final int MSC_TIMEOUT = 15 * 1000;

	public TtsMscConfig(Context context) {
		super(context);
	}

	@Override
	public String getInitParam(String userAcc, int timeOut) {
		// Created on first use so later calls reuse the same AppConfig; usr below joins IMEI and
		// uid with a bar, as "IMEI|uid".
		if (mAppConfig == null) {
			mAppConfig = new AppConfig(mContext);
		}
		StringBuilder builder = new StringBuilder();
		builder.append("wap_proxy=");
		builder.append(mAppConfig.getApnType().toString());
		builder.append(",vad_enable=false");
		builder.append(",auth=1");
		builder.append(",usr=");
		builder.append(mAppConfig.getIMEI());
		builder.append("|");
		builder.append(mAppConfig.getUid());
		builder.append(",appid=");
		builder.append(userAcc);
		builder.append(",server_url=");
		builder.append(getServerUrl());
		builder.append(",timeout=");
		builder.append(timeOut);
		builder.append(",search_best_url=false");
		// The trailing NUL character terminates the parameter string.
		builder.append('\0');
		return builder.toString();
	}

	@Override
	public String getServerUrl() {
		String mscUrl = "http://demo.speech-server.example/VocAsit.htm";
		return mscUrl;
	}

	@Override
	public String getSessionParam(String scene, int samplesRate) {
		// Ignores scene and samplesRate, so every session gets the same string.
		StringBuilder builder = new StringBuilder();
		builder.append("net_enabled=true");
		builder.append(",ent=intp65_en");
		builder.append(",aue=speex");
		builder.append(",auf=audio/L16;rate=16000");
		builder.append(",vcn=catherine");

		return builder.toString();
	}

}
