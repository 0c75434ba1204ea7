/*
 * Receives either the response bytes of a simple request or an integer error code, together with
 * the request itself.
 */
package com.iflytek.http.listener;

import com.iflytek.http.interfaces.HttpSimpleRequest;

public interface OnHttpRequestListener {
	public abstract void onResult(byte[] result, HttpSimpleRequest request);
	public abstract void onError(int errorCode, HttpSimpleRequest request);
}
