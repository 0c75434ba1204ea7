/*
 * Declares login, token, logout and account queries that each return an OAuth2Future typed to
 * their result; all but showUserInfo also report done, cancel or error through an OnAuthListener.
 */
package com.zalrelor.uac.android.api.auth;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

public interface OAuth2 {

	interface OnAuthListener {
		/**
		 * The result arrives as an untyped Object, unlike the typed future.
		 */
		void onDone(Object result);
		void onCancel();
		void onError(ErrInfo error);
	}
	
	OAuth2Future<Bundle> login(Context context, String scope, OnAuthListener listener);
	
	OAuth2Future<Bundle> refreshToken(Context context, OnAuthListener listener);
	
	OAuth2Future<Integer> logout(Context context, OnAuthListener listener);
	
	OAuth2Future<Boolean> isSystemLogin(Context context, OnAuthListener listener);
	
	OAuth2Future<Account> getDefaultAccount(Context context, OnAuthListener listener);
	
	OAuth2Future<Bundle> getToken(Context context, String account, OnAuthListener listener);
	
	OAuth2Future<Integer> showUserInfo(Context context);
}
