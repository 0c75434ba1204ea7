/*
 * Shared base for the HTTP requests. execute starts a new thread that calls the subclass's attempt
 * up to retryCount + 1 times, retrying only on connect timeout, read timeout or other network
 * errors. It reports the last failure through onError unless cancel was called. Subclasses build
 * connections with open, which applies the HttpContext proxy and both timeouts, and map
 * IOExceptions with networkError, which uses mConnected to tell the timeout kinds apart.
 */
package com.iflytek.http.impl;

import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpErrorCode;
import com.iflytek.http.interfaces.HttpRequest;
import com.iflytek.util.log.Logging;
import com.iflytek.util.security.Base64;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * HTTP 请求基类：经 HttpContext 给出的代理建立连接，在后台线程中执行，失败时按次数重试
 */
abstract class BaseRequest implements HttpRequest {
	private static final String TAG = "HttpRequest";
	/**
	 * Process-wide counter behind nextId; the first id given is 1.
	 */
	private static long sNextId = 1;

	private final long mId;
	private final int mConnectTimeout;
	private final int mReadTimeout;
	private final int mRetryCount;
	private final HttpContext mHttpContext;
	protected volatile boolean mCanceled = false;
	/** 本次尝试是否已连上服务器，用于区分连接超时与读取超时 */
	protected boolean mConnected;

	BaseRequest(long id, int connectTimeout, int readTimeout, int retryCount, HttpContext httpContext) {
		mId = id;
		mConnectTimeout = connectTimeout;
		mReadTimeout = readTimeout;
		mRetryCount = retryCount;
		mHttpContext = httpContext;
	}

	static synchronized long nextId() {
		return sNextId++;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public void cancel() {
		mCanceled = true;
	}

	/**
	 * 执行一次请求
	 * @return HttpErrorCode.OK 或错误码
	 */
	protected abstract int attempt();

	protected abstract void onError(int errorCode);

	protected final void execute() {
		new Thread() {
			@Override
			public void run() {
				int error = HttpErrorCode.OTHER_EXCEPTION;
				// With mRetryCount 2, i runs 0, 1, 2, so there are at most three attempts; cancel
				// stops further ones.
				for (int i = 0; i <= mRetryCount && !mCanceled; i++) {
					// Reset per attempt so a timeout before the subclass marks itself connected
					// counts as CONNECT_TIMEOUT.
					mConnected = false;
					error = attempt();
					if (error != HttpErrorCode.CONNECT_TIMEOUT && error != HttpErrorCode.READ_TIMEOUT
							&& error != HttpErrorCode.NETWORK_EXCEPTION) {
						break;
					}
					Logging.d(TAG, "request " + mId + " failed " + error + ", try " + (i + 1));
				}
				// If cancelled before any attempt, error stays OTHER_EXCEPTION but nothing is
				// reported.
				if (error != HttpErrorCode.OK && !mCanceled) {
					onError(error);
				}
			}
		}.start();
	}

	protected final HttpURLConnection open(String url) throws IOException {
		HttpHost host = mHttpContext == null ? null : mHttpContext.getHttpHost();
		HttpURLConnection conn;
		if (host == null) {
			conn = (HttpURLConnection) new URL(url).openConnection();
		} else {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.getHostName(), host.getPort()));
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			UsernamePasswordCredentials creds = mHttpContext.getUserPasswordCred();
			if (creds != null) {
				// Basic scheme: Base64 of user:password, with the bytes taken in the platform
				// default charset.
				conn.setRequestProperty("Proxy-Authorization",
						"Basic " + Base64.encode((creds.getUserName() + ":" + creds.getPassword()).getBytes()));
			}
		}
		conn.setConnectTimeout(mConnectTimeout);
		conn.setReadTimeout(mReadTimeout);
		return conn;
	}

	protected final int networkError(IOException e) {
		Logging.d(TAG, "request " + mId + " error", e);
		if (e instanceof SocketTimeoutException) {
			return mConnected ? HttpErrorCode.READ_TIMEOUT : HttpErrorCode.CONNECT_TIMEOUT;
		}
		return HttpErrorCode.NETWORK_EXCEPTION;
	}
}
