/*
 * Entry point that keeps one SDK object per appId and routes login, token refresh, logout and API
 * requests to a CoolOAuth2 and a CoolRequest built for that app. createInstance creates and
 * registers the object on the first use of an appId. init builds the auth object first because
 * CoolRequest is constructed from the token that auth object returns. login, refreshToken, request
 * and requestAsync first check connectivity through the Context stored at creation.
 */
package com.zalrelor.uac.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.score.CoolScoreInfo;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.CoolUserInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.api.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class Zalrelor {
	private static final String TAG = "Zalrelor";
	/**
	 * Registry keyed by appId; entries are added only inside the synchronized createInstance.
	 */
	private static Map<String, Zalrelor> coolclouds = new HashMap<String, Zalrelor>();
	private Context context = null;
	private String appId = null;
	private CoolOAuth2 coolAuth = null;
	private CoolRequest coolRequest = null;
	
	
	private Zalrelor(){
		
	}
	
	/**
	 * For an appId that is already registered, the existing object is returned and the new context
	 * and appKey are ignored, so a second call with a different appKey still uses the first one.
	 */
	public static synchronized Zalrelor createInstance(Context context, String appId, String appKey){
		if (!coolclouds.containsKey(appId)) {
			Zalrelor zalrelor = new Zalrelor();
			zalrelor.init(context, appId, appKey);
			coolclouds.put(appId, zalrelor);
		}
		return coolclouds.get(appId);
	}
	
	/**
	 * Returns null until createInstance has run for this appId; this read is not synchronized with
	 * createInstance.
	 */
	public static Zalrelor getInstance(String appId){
		return coolclouds.get(appId);
	}

	/**
	 * A second call replaces coolAuth and coolRequest, but the registry key stays the appId given
	 * to createInstance; the method always returns 0, the value of Rcode.OK.
	 */
	public int init(Context context, String appId, String appKey){
		this.context = context;
		this.appId = appId;
		this.coolAuth = new CoolOAuth2(this.context, appId, appKey);
		this.coolRequest = new CoolRequest(this.context, this.coolAuth.getToken());
		return 0;
	}
	
	public Token getToken(){
		return this.coolAuth.getToken();
	}

	/**
	 * Each call builds a new CoolScoreInfo from the token coolAuth returns at that moment.
	 */
	public ScoreInfo createScoreInfo(){
		return new CoolScoreInfo(this.context, this.coolAuth.getToken());
	}
	
	public UserInfo createUserInfo(){
		UserInfo userInfo = new CoolUserInfo(this.context, this.coolAuth.getToken());		
		return userInfo;
	}
	
	
	public boolean isSSOEnabled(){
		return this.coolAuth.isSSOEnabled();
	}
	
	
	public OAuth2Future<Bundle> login(Context context, String scope, OAuth2.OnAuthListener listener){
	
		LOG.i(TAG, "["+Params.APP_ID+":"+this.appId+"]"+"["+Params.SCOPE+":"+scope+"]"+" login ...");
		// When offline it returns null without calling the listener, so callers must handle a null
		// future.
		if(!isNetworkAvailable()){
			LOG.e(TAG, "["+Params.APP_ID+":"+this.appId+"]"+"["+Params.SCOPE+":"+scope+"]"+" login but network unavailable ...");
			return null;
		}
		
		return this.coolAuth.login(context, scope, listener);
	}
	
	
	@Deprecated
	public  OAuth2Future<Bundle> getToken(Context context, String scope, OAuth2.OnAuthListener listener){
		LOG.e(TAG, "["+Params.APP_ID+":"+this.appId+"]"+"["+Params.SCOPE+":"+scope+"]"+" get token unsupported ...");
		return null;
		
	}
	
	public OAuth2Future<Bundle> refreshToken(Context context, OAuth2.OnAuthListener listener){
		LOG.i(TAG, "["+Params.APP_ID+":"+this.appId+"]"+" refresh token ...");

		if(!isNetworkAvailable()){
			LOG.e(TAG, "["+Params.APP_ID+":"+this.appId+"]"+" refresh token but network unavailable ...");
			return null;
		}
		return this.coolAuth.refreshToken(context, listener);
	}
	
	/**
	 * Unlike login and refreshToken, logout delegates without checking connectivity.
	 */
	public OAuth2Future<Integer> logout(Context context, OAuth2.OnAuthListener listener) {
		LOG.i(TAG, "["+Params.APP_ID+":"+this.appId+"]"+" login ...");
		
		return this.coolAuth.logout(context,listener);
	}
	
	public int request(String method, String api, Bundle params, final Request.OnResponseListener listener){
		LOG.i(TAG, "["+Params.APP_ID+":"+this.appId+"]"+"["+"method:"+method +"]"+"["+"url:"+api +"]"+"["+"input:"+params+"]"+" request ...");
		
		// Offline, only API_GETUSERINFO is served, through coolAuth.getUserInfo: onDone maps to
		// onResponse, onCancel maps to onError with Rcode.FAIL, and the method returns OK at once.
		// Any other path returns NETWORK_UNAVAILABLE and the listener is not called. api must be
		// non-null here because equals is called on it.
		if(!isNetworkAvailable()){
			LOG.e(TAG, "["+Params.APP_ID+":"+this.appId+"]"+"["+"method:"+method +"]"+"["+"url:"+api +"]"+"["+"input:"+params+"]"+" request but network unavailable ...");
			// user info can still be served locally without network
			if (api.equals(Params.API_GETUSERINFO)) {
				this.coolAuth.getUserInfo(this.context,new OAuth2.OnAuthListener() {					
					@Override
					public void onError(ErrInfo error) {
						listener.onError(error);
					}
					@Override
					public void onDone(Object result) {
						listener.onResponse(result);
					}

					@Override
					public void onCancel() {
						listener.onError(new ErrInfo(Rcode.FAIL));
					}
				});
				return Rcode.OK;
			}
			
			return Rcode.NETWORK_UNAVAILABLE;
		}

		// When online, the return code comes straight from CoolRequest.request.
		return this.coolRequest.request(method, api, params, listener);
	}
	
	public int requestAsync(String method, String api, Bundle params, final Request.OnResponseListener listener){
		LOG.i(TAG, "["+Params.APP_ID+":"+this.appId+"]"+"["+"method:"+method +"]"+"["+"url:"+api +"]"+"["+"input:"+params+"]"+" request async ...");
		
		// Uses the same offline fallback as request; only the online call differs, going to
		// requestAsync.
		if(!isNetworkAvailable()){
			LOG.e(TAG, "["+Params.APP_ID+":"+this.appId+"]"+"["+"method:"+method +"]"+"["+"url:"+api +"]"+"["+"input:"+params+"]"+" request async but network unavailable ...");
			// user info can still be served locally without network
			if (api.equals(Params.API_GETUSERINFO)) {
				this.coolAuth.getUserInfo(this.context,new OAuth2.OnAuthListener() {					
					@Override
					public void onError(ErrInfo error) {
						listener.onError(error);
					}
					@Override
					public void onDone(Object result) {
						listener.onResponse(result);
					}

					@Override
					public void onCancel() {
						listener.onError(new ErrInfo(Rcode.FAIL));
					}
				});
				return Rcode.OK;
			}
			
			return Rcode.NETWORK_UNAVAILABLE;
		}
		
		return this.coolRequest.requestAsync(method, api, params, listener);
	}
	
	public OAuth2Future<Boolean> isSystemLogin(Context context, OAuth2.OnAuthListener listener){
		return this.coolAuth.isSystemLogin(context, listener);
	}
	

	public OAuth2Future<Integer> showUserInfo(Context context) {
		LOG.i(TAG, "["+Params.APP_ID+":"+this.appId+"]"+" show user info ...");
		return this.coolAuth.showUserInfo(context);
	}
	
	public boolean isNetworkAvailable(){
		// Uses the Context stored by init, not the Context passed to individual calls; a missing
		// ConnectivityManager, no active network, or a network reported as unavailable all count
		// as offline.
		ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null == cm)return false;
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if( null == ni || !ni.isAvailable()){
			return false;
		}
		
		return true;
	}
}
