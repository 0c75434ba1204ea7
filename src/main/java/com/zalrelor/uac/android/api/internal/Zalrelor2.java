/*
 * Keeps one client object per app id and routes auth, user, score and HTTP-style requests through
 * it. createInstance builds and caches an instance on first use of an app id, wiring a CoolOAuth2
 * for that app and a CoolRequest that shares its token; later calls with the same id return the
 * cached instance. Auth operations delegate to the CoolOAuth2. request and requestAsync first
 * check connectivity: when offline, a user-info request is answered through the auth object and
 * any other URL returns 3006 without sending.
 */
package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalrelor.uac.android.api.CoolRequest;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.auth.Account;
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

public class Zalrelor2 {
    
    private static final String TAG = "Zalrelor";
    
    /**
     * Process-wide cache keyed by app id; entries are added by createInstance and never removed
     * here.
     */
    private static Map<String, Zalrelor2> coolclouds = 
            new HashMap<String, Zalrelor2>();
    
    private Context context = null;
    private String appId = null;
    private CoolOAuth2 coolAuth = null;
    private CoolRequest coolRequest = null;
     
    /**
     * Private, so instances come only from createInstance.
     */
    private Zalrelor2() {
        
    }
    
    /**
     * Synchronized so concurrent first calls for one app id build a single instance. A later call
     * with a known id ignores its context and appKey; for example, a second call with "a" and a
     * new key returns the instance built with the first key.
     */
    public synchronized static Zalrelor2 createInstance(
            Context context, String appId, String appKey) {
        
        if (coolclouds.containsKey(appId) == false) {
            Zalrelor2 zalrelor = new Zalrelor2();
            zalrelor.init(context, appId, appKey);
            coolclouds.put(appId, zalrelor);
        }
        
        return coolclouds.get(appId);
    }
    
    /**
     * Returns null for an app id that createInstance has not seen.
     */
    public static Zalrelor2 getInstance(String appId) {
        return coolclouds.get(appId);
    }
    
    /**
     * Always returns 0. Calling it again on a cached instance replaces its auth and request
     * objects.
     */
    public int init(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        
        this.coolAuth = new CoolOAuth2(this.context, appId, appKey);
        // The request object is given the token that the auth object holds at this moment.
        this.coolRequest = new CoolRequest(this.context, coolAuth.getToken());
        
        return 0;
    }
    
    public Token getToken() {
        return coolAuth.getToken();
    }
    
    /**
     * Each call builds a new object bound to the current token and the stored context.
     */
    public ScoreInfo createScoreInfo() {
        return new CoolScoreInfo(context, coolAuth.getToken());
    }
    
    public UserInfo createUserInfo() {
        return new CoolUserInfo(context, coolAuth.getToken());
    }
    
    public boolean isSSOEnabled() {
        return coolAuth.isSSOEnabled();
    }
    
    public OAuth2Future<Account> getDefaultAccount(Context context, 
            OAuth2.OnAuthListener listener) {
        LOG.i(TAG, "[appId:" + this.appId + "] get default account ...");
        return coolAuth.getDefaultAccount(context, listener);
    }
    
    public OAuth2Future<Bundle> getToken(Context context, String account,
            OAuth2.OnAuthListener listener) {
        LOG.i(TAG, "[appId:" + this.appId + "][account:" + account +
                "] get token ...");
        return coolAuth.getToken(context, account, listener);
    }
    
    /**
     *  把会话刷掉
     */
    public OAuth2Future<Integer> destroyToken(Context context, OAuth2.OnAuthListener listener) {
        LOG.i(TAG, "[appId:" + this.appId + "] destroy token ...");
        return coolAuth.logout(context, listener);
    }
    
    /**
     * 显示用户信息
     */
    public OAuth2Future<Integer> showUserInfo(Context context) {
        LOG.i(TAG, "[appId:" + this.appId + "] show user info ...");
        return coolAuth.showUserInfo(context);
    }
    
    /**
     * Returns 0 when an offline user-info request was handed to the auth object, 3006 for any
     * other offline request, and otherwise whatever CoolRequest.request returns.
     */
    public int request(String method, String url, Bundle input, Request.OnResponseListener listener) {
        LOG.i(TAG, "[appId:" + this.appId + "][method:" + method + "][url:" + url
                + "][input:" + input + "] request ...");
        
        // 检测网络
        if (isNetworkAvailable() == false) {
            LOG.e(TAG, "[appId:" + this.appId  + "][method:" + method + "][url:" + url
                    + "][input:" + input + "] request but network unavailable ...");
            
            // 是否是获取用户信息
            if (url.equals("/UserManage/get_user_info")) {
                coolAuth.getUserInfo(context, new OAuth2.OnAuthListener() {
                    
                    @Override
                    public void onDone(Object object) {
                        listener.onResponse(object);
                    }
                    
                    @Override
                    public void onError(com.zalrelor.uac.android.api.ErrInfo error) {
                        listener.onError(error);
                    }
                    
                    @Override
                    public void onCancel() {
                        // The response listener gets a cancel reported as an ErrInfo(-1) error.
                        listener.onError(new ErrInfo(-1));
                    }
                });
                
                // Here 0 only means the call was handed off; the outcome arrives later through the
                // listener.
                return 0;
            }
            
            return 3006;
        }
        else {
            return coolRequest.request(method, url, input, listener);
        }
    }
    
    /**
     * Mirrors request, with the same offline fallback and the same 3006 code, but delegates to
     * CoolRequest.requestAsync when online.
     */
    public int requestAsync(String method, String url, Bundle input, Request.OnResponseListener listener) {
        LOG.i(TAG, "[appId:" + this.appId + "][method:" + method + "][url:" + url
                + "][input:" + input + "] request async ...");
        // 检测网络
        if (isNetworkAvailable() == false) {
            LOG.e(TAG, "[appId:" + this.appId  + "][method:" + method + "][url:" + url
                    + "][input:" + input + "] request async but network unavailable ...");
            
            // 获取用户信息
            if (url.equals("/UserManage/get_user_info")) {
                coolAuth.getUserInfo(context, new OAuth2.OnAuthListener() {
                    
                    @Override
                    public void onDone(Object object) {
                        listener.onResponse(object);
                    }
                    
                    @Override
                    public void onError(com.zalrelor.uac.android.api.ErrInfo error) {
                        listener.onError(error);
                    }
                    
                    @Override
                    public void onCancel() {
                        listener.onError(new ErrInfo(-1));
                    }
                });
                
                return 0;
            }
            
            return 3006;
        }
        else {
            return coolRequest.requestAsync(method, url, input, listener);
        }
    }
    
    /**
     * Reports true only when a ConnectivityManager exists, it has an active network, and that
     * network reports itself available; any missing piece yields false.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        ConnectivityManager connectivityManager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network != null && network.isAvailable()) {
                available = true;
            }
        }
        return available;
    }
}
