/*
 * Declares a result handle that can be polled for completion, cancellation or error, or read with
 * an optional time limit.
 */
package com.zalrelor.uac.android.api.auth;

import com.zalrelor.uac.android.api.ErrInfo;

import java.util.concurrent.TimeUnit;

public interface OAuth2Future<V> {

	boolean isDone();
	
	boolean isCanceled();
	
	ErrInfo getError();
	
	V getResult();
	
	V getResult(long time, TimeUnit unit);
}
