/*
 * Holds one OAuth2 session for an app: the app and user identifiers, the access and refresh
 * tokens, and an absolute expiry time. Callers fill it through the setters, test it with hasUser
 * and isTokenValid, and export it as a JSONObject or Bundle keyed by Params constants; clear
 * resets the session but keeps appId.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;

import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * for OAuth2.0
 */
public class Token {
	private static final String TAG = "Token";
	
	private String appId = null;
	private String openId = null;
	private String accessToken = null;
	private String refreshToken = null;
	/**
	 * Absolute epoch milliseconds, compared directly with System.currentTimeMillis(); 0 means
	 * unset.
	 */
	private long expireTimeMillis = 0;
	private long lastTimeMillis = 0;
	
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String token) {
		this.accessToken = token;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String uid) {
		this.openId = uid;
	}
	public long getExpireTimeMillis() {
		return expireTimeMillis;
	}
	public void setExpireTimeMillis(long expireTimeMillis) {
		this.expireTimeMillis = expireTimeMillis;
	}
	public long getLastTimeMillis() {
		return lastTimeMillis;
	}
	public void setLastTimeMillis(long lastTimeMillis) {
		this.lastTimeMillis = lastTimeMillis;
	}
	

	/**
	 * With expireTimeMillis = now + 60000 the token stays valid for one more minute; after clear()
	 * the expiry is 0, so the check always fails.
	 */
	public boolean isTokenValid(){
		return hasUser() && System.currentTimeMillis() < expireTimeMillis;
	}
	
	/**
	 * Requires both openId and accessToken to be non-empty; refreshToken and the expiry are not
	 * looked at.
	 */
	public boolean hasUser(){
		return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken);
	}
	
	
	/**
	 * appId is left untouched, so the object stays bound to the same app after the reset.
	 */
	public void clear(){
		openId = null;
		accessToken = null;
		refreshToken = null;
		expireTimeMillis = 0;
		lastTimeMillis = 0;
	}
	
	public JSONObject toJSON(){
		JSONObject jo = new JSONObject();
		// Each put has its own try block, so if one key fails it is logged and the remaining keys
		// are still written. Empty strings and a non-positive expiry are omitted, and
		// lastTimeMillis is never written.
		try {
			if (!TextUtils.isEmpty(appId))
				jo.put(Params.APP_ID, appId);
		} catch (JSONException e) {
			LOG.e(TAG,"put "+Params.APP_ID+"("+appId+")"+" failed"+"(JSONException)", e);
		}
		try {
			if (!TextUtils.isEmpty(openId))
				jo.put(Params.OPEN_ID, openId);
		} catch (JSONException e) {
			LOG.e(TAG,"put "+Params.OPEN_ID+"("+openId+")"+" failed"+"(JSONException)", e);
		}
		try {
			if (!TextUtils.isEmpty(accessToken))
				jo.put(Params.ACCESS_TOKEN, accessToken);
		} catch (JSONException e) {
			// The token value is left out of this log message, unlike appId and openId above.
			LOG.e(TAG,"put "+Params.ACCESS_TOKEN+" failed"+"(JSONException)", e);
		}
		try {
			if (!TextUtils.isEmpty(refreshToken))
				jo.put(Params.REFRESH_TOKEN, refreshToken);
		} catch (JSONException e) {
			LOG.e(TAG,"put "+Params.REFRESH_TOKEN+" failed"+"(JSONException)", e);
		}
		try {
			if (expireTimeMillis > 0)
				jo.put(Params.EXPIRE_TIME_MILLISECONDS, expireTimeMillis);
		} catch (JSONException e) {
			LOG.e(TAG,"put "+Params.EXPIRE_TIME_MILLISECONDS+"("+expireTimeMillis+")"+" failed"+"(JSONException)", e);
		}
	
		return jo;
	}
	
	
	/**
	 * Uses the same keys and omission rules as toJSON, and stores the expiry with putLong, so a
	 * reader has to use getLong.
	 */
	public Bundle toBundle(){
		Bundle b = new Bundle();
		if (!TextUtils.isEmpty(appId))
			b.putString(Params.APP_ID, appId);
		if (!TextUtils.isEmpty(openId))
			b.putString(Params.OPEN_ID, openId);
		if (!TextUtils.isEmpty(accessToken))
			b.putString(Params.ACCESS_TOKEN, accessToken);
		if (!TextUtils.isEmpty(refreshToken))
			b.putString(Params.REFRESH_TOKEN, refreshToken);
		if (expireTimeMillis > 0)
			b.putLong(Params.EXPIRE_TIME_MILLISECONDS, expireTimeMillis);
		
		return b;
	}
	
	@Override
	public String toString(){
		return toJSON().toString();
	}
}
