/*
 * Static factory methods that build download and simple HTTP request objects and return them as
 * their interfaces, so callers never name the implementation classes. Each overload passes its
 * timeouts, retry count and HttpContext straight to the matching constructor, and no argument is
 * checked here.
 */
package com.iflytek.http.factory;

import com.iflytek.http.impl.SimpleRequestImpl;
import com.iflytek.http.impl.DownloadRequestImpl;
import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.interfaces.HttpSimpleRequest;

public class HttpRequestFactory {
	
	public static HttpDownload newDownloadRequestInstance(final int connectTimeout, final int readTimeout, final int retryCount, final HttpContext httpContext){
		return new DownloadRequestImpl(connectTimeout, readTimeout, retryCount, httpContext);
	}
	
	/**
	 * Same as the overload above, but also passes a caller-chosen id to the constructor.
	 */
	public static HttpDownload newDownloadRequestInstance(final long id, final int connectTimeout, final int readTimeout, final int retryCount, final HttpContext httpContext){
		return new DownloadRequestImpl(id, connectTimeout, readTimeout, retryCount, httpContext);
	}
	
	public static HttpSimpleRequest newSimpleRequestInstance(final int connectTimeout, final int readTimeout, final int retryCount, final HttpContext httpContext){
		return new SimpleRequestImpl(connectTimeout, readTimeout, retryCount, httpContext);
	}
	
	
	/**
	 * Same as the overload above, but also passes a caller-chosen id to the constructor.
	 */
	public static HttpSimpleRequest newSimpleRequestInstance(final long id, final int connectTimeout, final int readTimeout, final int retryCount, final HttpContext httpContext){
		return new SimpleRequestImpl(id, connectTimeout, readTimeout, retryCount, httpContext);
	}
}
