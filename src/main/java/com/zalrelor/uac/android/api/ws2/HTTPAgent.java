/*
 * Carries one request to the account service and its outcome. A subclass's execute passes a url
 * and an optional body to execute(url, reqb), which picks GET or POST on HTTPTransporter. On
 * transport code 0 it decodes the reply and parses it into a Bundle of strings. The outcome lives
 * in the shared fields rcode, rmsg, response and responseObject, which ok, getRcode, getRmsg and
 * getBundle read back.
 */
package com.zalrelor.uac.android.api.ws2;

import android.os.Bundle;

import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.ZipUtils;
import com.zalrelor.uac.android.api.ws.HTTPTransporter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the account service: gzip(JSON) or a plain query goes out, the JSON
 * object that comes back is read into a Bundle of strings
 */
public abstract class HTTPAgent {
	private static final String TAG = "HTTPAgent";
	
	protected int rcode = 0;
	protected String rmsg = null;
	protected String response = null;
	protected Bundle responseObject = null;
	
	public abstract void execute();
	
	/**
	 * GET the url, or POST reqb to it when reqb is not null
	 */
	protected void execute(String url, byte[] reqb) {
		final HTTPTransporter http = HTTPTransporter.createInstance(null);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		headers.put("Content-Type", "application/octet-stream");
		headers.put("Charset", "UTF-8");
		
		HTTPTransporter.OnRequestListener listener = new HTTPTransporter.OnRequestListener() {
			@Override
			public void onRequest(int rcode, byte[] resb) {
				// The transport's code becomes rcode, and only code 0 goes on to decoding and
				// parsing, which can then overwrite rcode.
				HTTPAgent.this.rcode = rcode;
				if (HTTPAgent.this.rcode == 0) {
					HTTPAgent.this.response = unzip(resb);
					HTTPAgent.this.parse(HTTPAgent.this.response);
				}
			}};
		// A null body selects GET; otherwise the bytes are POSTed with the same headers.
		boolean ok = (reqb == null) ? http.get(url, headers, listener)
				: http.post(url, headers, reqb, listener);
		
		if (!ok) {
			// 3000 marks a false return from get or post.
			this.rcode = 3000;
		}
	}
	
	public boolean parse(String response) {
		// The Bundle is replaced before parsing, so after a failure it holds the keys read before
		// the exception.
		responseObject = new Bundle();
		try {
			JSONObject jo = new JSONObject(response);
			JSONArray ja = jo.names();
			for (int i = 0; i < ja.length(); ++i) {
				// Each top-level key is stored under its own name, with its value read by
				// getString.
				responseObject.putString(ja.getString(i), jo.getString(ja.getString(i)));
			}
			rcode = 0;
			return true;
		} catch (JSONException e) {
			LOG.e(TAG, "[response:" + response + "] json parse failed(Exception)", e);
			
			// JSON errors give 4001 and any other exception gives 3002; rmsg keeps the exception's
			// message in both cases.
			rcode = 4001;
			rmsg = e.getMessage();
		} catch (Exception e) {
			LOG.e(TAG, "[response:" + response + "] json parse failed(Exception)", e);
			
			rcode = 3002;
			rmsg = e.getMessage();
		}
		
		return false;
	}
	
	public boolean ok() {
		return (rcode == 0);
	}
	
	public int getRcode() {
		return rcode;
	}
	
	public String getRmsg() {
		return rmsg;
	}
	
	public Bundle getBundle() {
		return responseObject;
	}
	
	protected static byte[] zip(String unzip) {
		try {
			// A null string throws here and is caught below, so it returns null like any other
			// failure.
			byte[] buffer = unzip.getBytes("UTF-8");
			return ZipUtils.gz(buffer);
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "gzip failed(UnsupportedEncodingException)", e);
		} catch (Exception e) {
			LOG.e(TAG, "gzip failed(Exception)", e);
		}
		
		return null;
	}
	
	protected String unzip(byte[] zip) {
		try {
			// Decodes the bytes as UTF-8 text; null input or a decoding error yields null.
			return new String(zip, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "ungzip failed(UnsupportedEncodingException)", e);
		} catch (Exception e) {
			LOG.e(TAG, "ungzip failed(Exception)", e);
		}
			
		return null;
	}
	
	/**
	 * Collects the parameters of a POST into its JSON body
	 */
	public static class Builder {
		private JSONObject jo = new JSONObject();
		
		public Builder append(String key, Object value) throws JSONException {
			// As with org.json put, a null value removes the key instead of storing JSON null.
			jo.put(key, value);
			return this;
		}
		
		public String buildJSON() {
			return jo.toString();
		}
	}
}
