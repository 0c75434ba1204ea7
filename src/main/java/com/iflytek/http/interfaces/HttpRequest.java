/*
 * Common base for both request kinds: an id, a type value and cancellation.
 */
package com.iflytek.http.interfaces;

public interface HttpRequest {
	
	public abstract long getId();
	
	public abstract int getType();
	
	public abstract void cancel();
}
