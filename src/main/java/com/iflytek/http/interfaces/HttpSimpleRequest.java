/*
 * Request type for a GET, or for a POST with a raw byte body, whose outcome goes to an
 * OnHttpRequestListener.
 */
package com.iflytek.http.interfaces;

import com.iflytek.http.listener.OnHttpRequestListener;

public abstract interface HttpSimpleRequest  extends HttpRequest{
	
	public abstract void setOnHttpRequestListener(final OnHttpRequestListener listener);
	
	public abstract void get(final String url);
	
	public abstract void post(final String url, final byte[] data);
}
