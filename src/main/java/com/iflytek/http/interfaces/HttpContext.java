/*
 * Supplies what a request implementation draws on: an Apache HttpHost, username and password
 * credentials, and an Android Context.
 */
package com.iflytek.http.interfaces;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public interface HttpContext {
	public abstract HttpHost getHttpHost();
	
	public abstract UsernamePasswordCredentials getUserPasswordCred();
	
	public abstract Context getContext();
}
