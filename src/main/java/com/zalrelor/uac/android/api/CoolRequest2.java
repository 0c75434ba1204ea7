/*
 * Builds and sends GET or POST calls to a fixed API base, using ProtocolBuilder state filled with
 * device id, model and network type at construction. There are two guarded entry points:
 * request/requestAsync check the token from the first constructor and fail with 2013, and
 * requestbySid/requestAsyncBySid check the uid and sid from the second constructor and fail with
 * 2035. Both use doRequest, which sends the input as query parameters for GET or as a JSON body
 * for POST. It does not add auth fields itself; appendToken can put token fields into the input
 * beforehand. Exceptions become error -1, and every entry point returns 0.
 */
package com.zalrelor.uac.android.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.api.util.Executor;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.SystemUtils;
import com.zalrelor.uac.android.api.util.TextUtils;
import com.zalrelor.uac.android.api.ws2.GetAgent;
import com.zalrelor.uac.android.api.ws2.HTTPAgent;
import com.zalrelor.uac.android.api.ws2.PostAgent;
import com.zalrelor.uac.android.api.ws2.ProtocolBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class CoolRequest2 extends ProtocolBuilder implements Request {
	private static final String TAG = "CoolRequest2";
	private Token token = null;
	private String uid = null;
	private String sid = null;
	public CoolRequest2(Context context,Token token) {
		this.token = token;
		setBasicInfo(context);
	}
	public CoolRequest2(Context context,String uid, String sid) {
		this.uid = uid;
		this.sid = sid;
		setBasicInfo(context);
	}
	/**
	 * Stores device details in the inherited ProtocolBuilder fields before any request is built.
	 */
	private void setBasicInfo(Context context){
		super.setDeviceId(SystemUtils.getDeviceId(context));
		super.setDeviceModel(SystemUtils.getDeviceModel());
		super.setNetworkType(SystemUtils.getNetworkType(context));
	}
	public Token getToken() {
		return this.token;
	}
	public String getUid() {
		return this.uid;
	}
	public String getSid() {
		return this.sid;
	}

	@Override
	public int request(String method, String url, Bundle input,OnResponseListener listener) {
		// The check reads token, which only the first constructor sets.
		if (!token.isTokenValid()) {
			listener.onError(new ErrInfo(2013));
			return 0;
		}

		long start = 0L;
		try {
			start = System.currentTimeMillis();
			doRequest(method, url, input, listener);
			long time = System.currentTimeMillis() - start;
			LOG.i(TAG, "[method:" + method + "][url:" + url + "][input:"+ input + "][time:" + time + "MS] do request ok");
		} catch (Throwable e) {
			long time = System.currentTimeMillis() - start;
			LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:"+ input + "][time:" + time + "MS] do request failed(Throwable)", e);
			listener.onError(new ErrInfo(-1));
		}
		
		return 0;
	}

	@Override
	public int requestAsync(final String method, final String url,final Bundle input, final OnResponseListener listener) {
		final String tmethod = method;
		final String turl = url;
		final Bundle tinput = input;
		final OnResponseListener tlistener = listener;
		// The validity check runs on the Executor's thread when the task starts, not when it is
		// submitted.
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!token.isTokenValid()) {
					tlistener.onError(new ErrInfo(2013));
					return;
				}
				long start = 0L;
				try {
					start = System.currentTimeMillis();
					doRequest(tmethod, turl, tinput, tlistener);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[method:" + tmethod + "][url:" + turl+ "][input:" + tinput + "][time:" + time+ "MS] do request ok");
				} catch (Throwable e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[method:" + tmethod + "][url:" + turl+ "][input:" + tinput + "][time:" + time+ "MS] do request failed(Throwable)", e);
					tlistener.onError(new ErrInfo(-1));
				}
			}
		});
		return 0;
	}

	/**
	 * Returns the bundle unchanged if it or the token is null. The app id is written under
	 * "appid", and any empty token field is skipped by append.
	 */
	public Bundle appendToken(Bundle bundle, Token token) {
		if (bundle != null && token != null) {
			append(bundle, "openid", token.getOpenId());
			append(bundle, "access_token", token.getAccessToken());
			append(bundle, "appid", token.getAppId());
		}
		return bundle;
	}

	/**
	 * Skips an empty key or value, so an empty value leaves any earlier value for that key in
	 * place rather than clearing it.
	 */
	public Bundle append(Bundle bundle, String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
			bundle.putString(key, value);
		return bundle;
	}
	public int requestbySid(String method, String url, Bundle input,OnResponseListener listener) {
		long start = 0L;
		// Requires both uid and sid from the second constructor. No token check is made on this
		// path.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
			listener.onError(new ErrInfo(2035));
			return 0;
		}
		try {
			start = System.currentTimeMillis();
			doRequest(method, url, input, listener);
			long time = System.currentTimeMillis() - start;
			LOG.i(TAG, "[method:" + method + "][url:" + url + "][input:"+ input + "][time:" + time + "MS] do request ok");
		} catch (Throwable e) {
			long time = System.currentTimeMillis() - start;
			LOG.e(TAG, "[method:" + method + "][url:" + url + "][input:"+ input + "][time:" + time + "MS] do request failed(Throwable)", e);
			listener.onError(new ErrInfo(-1));
		}
		return 0;
	}

	public int requestAsyncBySid(final String method, final String url,final Bundle input, final OnResponseListener listener) {
		final String tmethod = method;
		final String turl = url;
		final Bundle tinput = input;
		final OnResponseListener tlistener = listener;
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				long start = 0L;
				// Runs on the worker thread, so a missing uid or sid is reported asynchronously
				// with 2035.
				if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid)) {
					listener.onError(new ErrInfo(2035));
					return;
				}
				try {
					start = System.currentTimeMillis();
					doRequest(tmethod, turl, tinput, tlistener);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[method:" + tmethod + "][url:" + turl+ "][input:" + tinput + "][time:" + time+ "MS] do request ok");
				} catch (Throwable e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[method:" + tmethod + "][url:" + turl+ "][input:" + tinput + "][time:" + time+ "MS] do request failed(Throwable)", e);
					tlistener.onError(new ErrInfo(-1));
				}
			}
		});
		return 0;
	}
	private void doRequest(String method, String url, Bundle input,OnResponseListener listener) throws UnsupportedEncodingException,JSONException {
		if ("GET".equals(method)) {
			// The URL comes from the inherited getBuilder with this fixed base and the caller's
			// path. The input, when present, is added to the query through the inherited append
			// overload.
			Uri.Builder ub = getBuilder("http://api.service.example/uac", url);
			if (input != null)
				append(ub, input);
			GetAgent agent = new GetAgent(ub.toString());
			agent.execute();
			if (!agent.ok()) {
				LOG.e(TAG, "[url:" + url + "] do request(get) failed("+ agent.getRcode() + ")");
				// Unlike CoolRequest, the error carries the agent's message as well as its code.
				listener.onError(new ErrInfo(agent.getRcode(), agent.getRmsg()));
				return;
			}
			listener.onResponse(agent.getBundle());
		} else if ("POST".equals(method)) {
			Uri.Builder ub = getBuilder("http://api.service.example/uac", url);
			// For POST the input becomes the JSON body via HTTPAgent.Builder. A null input sends
			// whatever buildJSON produces with nothing appended.
			HTTPAgent.Builder hb = new HTTPAgent.Builder();
			if (input != null)
				append(hb, input);
			PostAgent agent = new PostAgent(ub.toString(), hb.buildJSON());
			agent.execute();
			// As with GET, methods other than exactly "GET" or "POST" reach neither branch and
			// call no listener.
			if (!agent.ok()) {
				LOG.e(TAG, "[url:" + url + "] do request(post) failed("+ agent.getRcode() + ")");
				listener.onError(new ErrInfo(agent.getRcode(), agent.getRmsg()));
				return;
			}
			listener.onResponse(agent.getBundle());
		}
	}
}
