package com.zalrelor.uac.android.api.ws2;

import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.api.util.TextUtils;

import org.json.JSONException;

/**
 * Builds the requests of the account service's REST api: the url with its query, and the
 * JSON body of a POST; every url carries the device's id, model and network type
 */
public class ProtocolBuilder {
	
	private String deviceId = null;
	private String deviceModel = null;
	private String networkType = null;
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	
	public Uri.Builder getBuilder(String base, String path) {
		Uri.Builder ub = Uri.parse(base + path).buildUpon();
		Bundle device = new Bundle();
		if (!TextUtils.isEmpty(deviceId))
			device.putString("deviceid", deviceId);
		if (!TextUtils.isEmpty(deviceModel))
			device.putString("devicemodel", deviceModel);
		if (!TextUtils.isEmpty(networkType))
			device.putString("networktype", networkType);
		return append(ub, device);
	}
	
	public Uri.Builder append(Uri.Builder ub, Bundle bundle) {
		for (String key : bundle.keySet()) {
			ub.appendQueryParameter(key, bundle.getString(key));
		}
		return ub;
	}
	
	public HTTPAgent.Builder append(HTTPAgent.Builder hb, Bundle bundle) throws JSONException {
		for (String key : bundle.keySet()) {
			hb.append(key, bundle.get(key));
		}
		return hb;
	}
}
