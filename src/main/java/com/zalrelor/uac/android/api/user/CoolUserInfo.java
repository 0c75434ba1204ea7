/*
 * Fetches the current user's basic or detailed profile with an asynchronous GET and reports the
 * outcome to an OnUserInfoListener. Both public getters go through one private helper, which puts
 * the token into the request parameters, starts the request and returns at once with the value
 * requestAsync gives back. The profile arrives later through the response callback. A response
 * counts as success only when it is a Bundle, and anything else, null included, is reported as
 * error 3001. Each outcome is logged with the milliseconds elapsed since the request started.
 */
package com.zalrelor.uac.android.api.user;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.CoolRequest2;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.util.LOG;

public class CoolUserInfo extends CoolRequest2 implements UserInfo {
    private final static String TAG = "CoolUserInfo";
    private final static String API_GET_BASIC_USER_INFO = "/api/m/user/get_basic_user_info";
    private final static String API_GET_DETAIL_USER_INFO = "/api/m/user/get_detail_user_info";

    public CoolUserInfo(Context context, Token token) {
        super(context, token);
    }

    // shared by the basic and the detail request, method is the API path
    private int requestUserInfoGet(final String method, final OnUserInfoListener listener) {
        LOG.d(TAG, "[token:" + getToken() + "] get "
                + (API_GET_BASIC_USER_INFO.equals(method) ? "basic" : "detail") 
                + " user info ...");
        Bundle params = new Bundle();
        appendToken(params, getToken());
        // Taken before the request starts so that both callbacks can log the full round-trip time.
        final long start = System.currentTimeMillis();
        int result = requestAsync("GET", method, 
                params, new Request.OnResponseListener() {
            @Override
            public void onResponse(Object response) {
                // Starts as a failure and is cleared only when the response is a Bundle, so the
                // finally block below always reaches exactly one of onResult or onError.
                int error = 3001;
                Bundle userInfo = null;
                long millis = (System.currentTimeMillis() - start);
                
                try {
                    if (null != response) {
                        if (response instanceof Bundle) {
                            userInfo = (Bundle) response;
                            error = 0;
                        }
                    }
                } finally {
                    if (0 == error) {
                        LOG.i(TAG, "[token:" + getToken() + "]"
                                + "[millis:" + millis + "]"
                                + " get " + (API_GET_BASIC_USER_INFO.equals(method) 
                                ? "basic" : "detail") + " user info" + "(" + userInfo + ")" 
                                + " ok");
                        // The listener is used without a null check, so callers must always pass
                        // one.
                        listener.onResult(userInfo);
                    } else {
                        LOG.e(TAG, "[token:" + getToken() + "]"
                                + "[millis:" + millis + "]"
                                + " get " + (API_GET_BASIC_USER_INFO.equals(method) 
                                ? "basic" : "detail") + " user info failed"
                                + "(" + error + ")");
                        listener.onError(new ErrInfo(error));
                    }
                }
            }
            
            @Override
            public void onError(ErrInfo error) {
                long millis = (System.currentTimeMillis() - start);
                LOG.e(TAG, "[token:" + getToken() + "]"
                        + "[millis:" + millis + "]"
                        + " get " + (API_GET_BASIC_USER_INFO.equals(method) 
                        ? "basic" : "detail") + " user info failed"
                        + "(" + error.getError() + ")");
                // Transport failures pass the ErrInfo from the request layer through unchanged,
                // while bad payloads get the locally built 3001 code.
                listener.onError(error);
            }
        });
        
        // This is the synchronous value from requestAsync, not the profile, which comes only
        // through the listener.
        return result;
    }
    
    @Override
    public int getBasicUserInfo(final OnUserInfoListener listener) {
        return requestUserInfoGet(API_GET_BASIC_USER_INFO, listener);
    }

    @Override
    public int getDetailUserInfo(final OnUserInfoListener listener) {
        return requestUserInfoGet(API_GET_DETAIL_USER_INFO, listener);
    }
}
