/*
 * Sends GET or POST calls to a fixed host, adding the token's openid, consumer key and access
 * token, and reports the outcome through OnResponseListener. request runs on the calling thread,
 * and requestAsync runs the same steps as a task passed to Executor. Both paths first reject an
 * invalid token with error 2013, time and log the call, and turn any exception into error -1. Both
 * always return 0. doRequest puts every parameter in the query string for GET. For POST it puts
 * only the token fields in the query string and sends the input as a JSON body.
 */
package com.zalrelor.uac.android.api;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.util.Executor;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.ws2.GetAgent;
import com.zalrelor.uac.android.api.ws2.PostAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CoolRequest implements Request {
	
	private static final String TAG = "CoolRequest";
	
	/**
	 * Supplies the auth fields added to every URL and the validity check run before each call.
	 */
	private Token token = null;
	
	public CoolRequest(Context context, Token token) {
		this.token = token;
	}
	
	public Token getToken() {
		return this.token;
	}

	@Override
	public int request(String method, String url, Bundle input,
			OnResponseListener listener) {
		// An invalid token is reported through the listener instead of an exception, and no
		// network call is made.
		if (!token.isTokenValid()) {
			listener.onError(new ErrInfo(2013));
			return 0;
		}
		
		// Set before the try so the catch can compute an elapsed time.
		long start = 0L;
		try {
			start = System.currentTimeMillis();
			doRequest(method, url, input, listener);
			long time = System.currentTimeMillis() - start;
			
			LOG.i(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time + "MS] do request ok");
		} catch (Exception e) {
			long time = System.currentTimeMillis() - start;
			LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:" + input + "][time:" + time + "MS] do request failed(Exception)", e);
			
			// Any exception from URL building, JSON conversion or the agents ends up here, so the
			// caller sees error -1 rather than a throw.
			listener.onError(new ErrInfo(-1));
		}
		
		return 0;
	}

	@Override
	public int requestAsync(final String method, final String url,
			final Bundle input, final OnResponseListener listener) {
		final String tmethod = method;
		final String turl = url;
		final Bundle tinput = input;
		final OnResponseListener tlistener = listener;
		// The whole call, including the token check, runs on the Executor's thread. The listener
		// is therefore called from there, and requestAsync returns 0 before the outcome is known.
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!token.isTokenValid()) {
					tlistener.onError(new ErrInfo(2013));
					return ;
				}
				
				long start = 0L;
				try {
					start = System.currentTimeMillis();
					doRequest(tmethod, turl, tinput, tlistener);
					long time = System.currentTimeMillis() - start;
					
					LOG.i(TAG, "[method:" + tmethod + "][url:" + turl + "][input:" + tinput + "][time:" + time + "MS] do request ok");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[method:" + tmethod + "][url:" + turl + "][input:" + tinput + "][time:" + time + "MS] do request failed(Exception)", e);
					
					tlistener.onError(new ErrInfo(-1));
				}
			}
		});
		
		return 0;
	}
	
	private void doRequest(String method, String url, Bundle input, OnResponseListener listener) throws UnsupportedEncodingException, JSONException {
		// Method names are compared case-sensitively. Anything other than exactly "GET" or "POST"
		// does nothing and calls no listener.
		if ("GET".equals(method)) {
			String _url = toUrl(url, input);
			GetAgent ga = new GetAgent(_url);
			ga.execute();
			
			if (!ga.ok()) {
				LOG.e(TAG, "[url:" + url + "] do request(get) failed(" + ga.getRcode() + ")");
				// A non-OK agent result is passed on as ErrInfo built from the agent's return
				// code.
				listener.onError(new ErrInfo(ga.getRcode()));
				return ;
			}
			
			listener.onResponse(ga.getBundle());
		} else if ("POST".equals(method)) {
			// Here the query string carries only the token fields, while the input goes in the
			// JSON body. A null input makes toJSON throw, which request turns into error -1.
			String _url = toUrl(url);
			String json = toJSON(input);
			PostAgent pa = new PostAgent(_url, json);
			pa.execute();
			
			if (!pa.ok()) {
				LOG.e(TAG, "[url:" + url + "] do request(post) failed(" + pa.getRcode() + ")");
				listener.onError(new ErrInfo(pa.getRcode()));
				return ;
			}
			
			listener.onResponse(pa.getBundle());
		}
	}
	
	private String toUrl(String url, Bundle input) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		sb.append("http://").append("usermgr.service.example");
		if (url.startsWith("/")) {
			sb.append(url).append("?");
		} else {
			sb.append("/").append(url).append("?");
		}
		
		sb.append(toParameter(putToken2Bundle(input, token)));
		
		return sb.toString();
	}
	
	private String toUrl(String url) throws UnsupportedEncodingException {
		return toUrl(url, null); 
	}
	
	/**
	 * Builds a fresh Bundle so the caller's input is not changed. Input entries are added after
	 * the token fields, so an input key named access_token, for instance, replaces the token's
	 * value.
	 */
	private Bundle putToken2Bundle(Bundle input, Token token) {
		Bundle bundle = new Bundle();
		bundle.putString("openid", token.getOpenId());
		bundle.putString("oauth_consumer_key", token.getAppId());
		bundle.putString("access_token", token.getAccessToken());
		
		if (input != null) {
			bundle.putAll(input);
		}
		
		return bundle;
	}
	
	private String toJSON(Bundle bundle) throws JSONException {
		JSONObject jo = new JSONObject();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			// Values go in as their Bundle objects, so JSONObject decides how each type is
			// serialised.
			jo.put(key, bundle.get(key));
		}
		return jo.toString();
	}
	
	/**
	 * Joins key=value pairs with "&" in keySet iteration order. Only values are UTF-8 URL-encoded;
	 * keys are appended as they are.
	 */
	private String toParameter(Bundle bundle) throws UnsupportedEncodingException {
		boolean first = true;
		StringBuffer sb = new StringBuffer();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			// getString gives null for a non-String value, and the encode call then throws, so
			// every query value must be a String.
			String value = URLEncoder.encode(bundle.getString(key), "UTF-8");
			sb.append(key).append("=").append(value);
		}
		
		return sb.toString();
	}

}
