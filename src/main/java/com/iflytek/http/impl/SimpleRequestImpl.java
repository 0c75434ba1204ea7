/*
 * Sends a GET, or a POST when data is given, on a background thread and hands the whole response
 * body to the listener in one onResult call. Failures reach onError through the base class retry
 * loop.
 */
package com.iflytek.http.impl;

import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpErrorCode;
import com.iflytek.http.interfaces.HttpSimpleRequest;
import com.iflytek.http.listener.OnHttpRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 简单 HTTP 请求（GET/POST），结果整体回调
 */
public class SimpleRequestImpl extends BaseRequest implements HttpSimpleRequest {
	public static final int TYPE = 1;

	private OnHttpRequestListener mListener;
	private String mUrl;
	private byte[] mData;

	public SimpleRequestImpl(int connectTimeout, int readTimeout, int retryCount, HttpContext httpContext) {
		this(nextId(), connectTimeout, readTimeout, retryCount, httpContext);
	}

	public SimpleRequestImpl(long id, int connectTimeout, int readTimeout, int retryCount, HttpContext httpContext) {
		super(id, connectTimeout, readTimeout, retryCount, httpContext);
	}

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void setOnHttpRequestListener(OnHttpRequestListener listener) {
		mListener = listener;
	}

	@Override
	public void get(String url) {
		// A null body leaves the default method, so this is a plain GET.
		post(url, null);
	}

	@Override
	public void post(String url, byte[] data) {
		mUrl = url;
		mData = data;
		execute();
	}

	@Override
	protected int attempt() {
		HttpURLConnection conn = null;
		try {
			conn = open(mUrl);
			if (mData != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// These must be set before connect; the fixed length lets the body stream out
				// without being buffered first.
				conn.setFixedLengthStreamingMode(mData.length);
			}
			conn.connect();
			// Set before writing the body, so a timeout while sending it is reported as
			// READ_TIMEOUT.
			mConnected = true;
			if (mData != null) {
				OutputStream out = conn.getOutputStream();
				out.write(mData);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 returns BAD_REQUEST, which the base class does not
				// retry.
				return HttpErrorCode.BAD_REQUEST;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0 && !mCanceled) {
				result.write(buffer, 0, len);
			}
			in.close();
			// An empty body is an error, not an empty result.
			if (result.size() == 0) {
				return HttpErrorCode.RESULT_IS_NULL;
			}
			// A cancel during reading skips onResult; the call still returns OK, so onError is not
			// called either.
			if (mListener != null && !mCanceled) {
				mListener.onResult(result.toByteArray(), this);
			}
			return HttpErrorCode.OK;
		} catch (IOException e) {
			return networkError(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onError(int errorCode) {
		if (mListener != null) {
			mListener.onError(errorCode, this);
		}
	}
}
