/*
 * Fetches a user's contact details for a token: execute() builds a GET URL from the token's
 * openid, appid and access token, and a listener stores the parsed JSON reply and a result code on
 * the instance. ok(), getPhone() and getEmail() only read that stored state, so until the listener
 * has run they return false and null.
 */
package com.zalrelor.uac.android.api.comm;

import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.ws.HTTPTransporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo {
	private static final String TAG = "PhoneInfo";
	
	private Token token = null;
	private JSONObject responseObject = null;
	/**
	 * Starts at -1, so ok() stays false until a reply whose error field is "0" sets it to 0.
	 */
	private int rcode = -1;
	
	public PhoneInfo(Token token) {
		this.token = token;
	}
	
	public PhoneInfo execute() {
		StringBuffer sb = new StringBuffer("http://usermgr.service.example");
		sb.append("/UserManage").append("/get_contactinfo");
		sb.append("?openid=").append(token.getOpenId())
			.append("&appid=").append(token.getAppId())
			.append("&access_token=").append(token.getAccessToken());
		HTTPTransporter transporter = HTTPTransporter.createInstance();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "text/plain");
		transporter.get(sb.toString(), headers, new HTTPTransporter.OnRequestListener() {
			public void onRequest(int rc, byte[] response) {
				try {
					// On transport success, rcode changes only through the reply's error field, so
					// a reply without one leaves it at -1.
					if (0 == rc) {
						String res = new String(response, "UTF-8");
						PhoneInfo.this.responseObject = new JSONObject(res);
						if (null != PhoneInfo.this.responseObject) {
							if (PhoneInfo.this.responseObject.has("error")) {
								Object errorObj = PhoneInfo.this.responseObject.get("error");
								if (null != errorObj) {
									// The error value is cast to String, so a value of any other
									// type goes to the catch below and rcode keeps its previous
									// value.
									PhoneInfo.this.rcode = Integer.parseInt((String)errorObj);
								}
							}
						}
					} else {
						// A nonzero transport code is kept as rcode, so ok() reports the call as
						// failed.
						PhoneInfo.this.rcode = rc;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[rcode:" + rcode + "] get response failed(Exception)", e);
				}
			}
		});
		return this;
	}
	
	public boolean ok() {
		return (0 == rcode);
	}
	
	/**
	 * Returns null when no reply was stored or the reply has no readable mobile field; getEmail
	 * works the same way for email.
	 */
	public String getPhone() {
		String phone = null;
		if (null != responseObject) {
			if (responseObject.has("mobile")) {
				try {
					phone = responseObject.getString("mobile");
				} catch (JSONException e) {}
			}
		}
		return phone;
	}
	
	public String getEmail() {
		String email = null;
		if (null != responseObject) {
			if (responseObject.has("email")) {
				try {
					email = responseObject.getString("email");
				} catch (JSONException e) {}
			}
		}
		return email;
	}

}
