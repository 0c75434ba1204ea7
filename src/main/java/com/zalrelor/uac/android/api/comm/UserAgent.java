/*
 * Holds one login request bundle, the listener that receives its outcome, and a flag that selects
 * the SSO or web path, and turns an activity result into exactly one listener callback.
 * SSOAgentActivity reads the request and the flag, then passes the external activity's result to
 * onActivityResult. That method maps the result code and the returned rcode to onCancel, onError
 * or onBundle, shaping the bundle by request code.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.TextUtils;

public class UserAgent {
    
    private static final String TAG = "UserAgent";
    
    /**
     * Starts as an empty Bundle until setRequest replaces it; SSOAgentActivity reads
     * "requestCode", "appId", "appKey", "openId", "username" and "accessToken" from it.
     */
    private Bundle request = new Bundle();
    private OnBundleListener listener = null;
    /**
     * False by default, which sends SSOAgentActivity down the OAuth2Dialog path.
     */
    private boolean agentInstalled = false;
    
    public interface OnBundleListener {
        void onCancel();
        void onBundle(Bundle hash);
        void onError(ErrInfo error);
    }
    
    /**
     * @return the request
     */
    public Bundle getRequest() {
        return request;
    }
    /**
     * @param request the request to set
     */
    public void setRequest(Bundle request) {
        this.request = request;
    }
    /**
     * @return the listener
     */
    public OnBundleListener getListener() {
        return listener;
    }
    /**
     * @param listener the listener to set
     */
    public void setListener(OnBundleListener listener) {
        this.listener = listener;
    }
    
    /**
     * @return the agentInstalled
     */
    public boolean isAgentInstalled() {
        return agentInstalled;
    }
    /**
     * @param agentInstalled the agentInstalled to set
     */
    public void setAgentInstalled(boolean agentInstalled) {
        this.agentInstalled = agentInstalled;
    }
    
    /**
     * 把响应的消息封装成Bundle
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果响应码不成功
        if (Activity.RESULT_OK != resultCode) {
            // 取消
            if (resultCode == Activity.RESULT_CANCELED) {
                // RESULT_CANCELED maps to onCancel; any other non-OK result code is reported as
                // ErrInfo(4006).
                listener.onCancel();
            }
            // 失败
            else {
                listener.onError(new ErrInfo(4006));
            }
        }
        // 成功但是返回数据为空
        else if (data == null){
            listener.onError(new ErrInfo(4006));
        }
        else {
            // 这里的rcode是在别的地方设置的
            int rcode = data.getIntExtra(
                    "rcode", 
                    4006);
            
            // 返回码不成功
            if (rcode != 0) {
                listener.onError(new ErrInfo(rcode));
            }
            // 登录
            else if (100 == requestCode) {
                // Example: RESULT_OK, rcode 0 and requestCode 100 yield a bundle holding
                // requestCode 100 plus whichever login fields the reply contains.
                Bundle hash = login2Bundle(data, requestCode);
                listener.onBundle(hash);
            }
            // 登录状态
            else if (101 == requestCode) {
                // A missing "login" extra reads as false, so the listener sees a logged-out state
                // rather than an error.
                boolean login = data.getBooleanExtra(
                        "login", false);
                Bundle hash = new Bundle();
                hash.putBoolean("login", login);
                hash.putInt("requestCode", 
                        101);
                listener.onBundle(hash);
            }
            else if (102 == requestCode) {
                // Code 102 returns no payload beyond the request code itself.
                Bundle hash = new Bundle();
                hash.putInt("requestCode", 
                        102);
                listener.onBundle(hash);
            }
            // 获取用户信息
            else if (103 == requestCode) {
                Bundle hash = user2Bundle(data, requestCode);
                listener.onBundle(hash);
            }
            // 获取账号
            else if (104 == requestCode) {
                Bundle hash = account2Bundle(data, requestCode);
                listener.onBundle(hash);
            }
            else {
                LOG.e(TAG, "[requestCode:" + requestCode +
                        "] unknown response");
                // Reached only for a successful reply with an unrecognised request code;
                // SSOAgentActivity already rejects codes outside 100 to 104 before starting.
                listener.onError(new ErrInfo(4005));
            }
        }
    }
    
    /**
     * Intent --> Bundle
     */
    private Bundle login2Bundle(Intent data, int requestCode) {
        // Every result bundle carries requestCode, while other keys appear only when the reply
        // holds a usable value for them.
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        putString(data, bundle, "loginType");        
        putString(data, bundle, "appId");
        putString(data, bundle, "openId");
        putString(data, bundle, "uid");
        putString(data, bundle, "thirdId");
        putString(data, bundle, "src_hash");
        putString(data, bundle, "accessToken");
        putString(data, bundle, "refreshToken");
        putString(data, bundle, "refreshToken");
        putLong(data, bundle, "expireTimeMillis");
        return bundle;
    }
    
    private Bundle user2Bundle(Intent data, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        putString(data, bundle, "nickname");
        putString(data, bundle, "headIconUrl");
        putString(data, bundle, "company");
        putString(data, bundle, "sex");
        putString(data, bundle, "username");
        putString(data, bundle, "birthday");
        return bundle;
    }
    
    private Bundle account2Bundle(Intent data, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        putString(data, bundle, "username");
        putString(data, bundle, "openId");
        return bundle;
    }
    
    /**
     * Skips values that TextUtils.isEmpty treats as empty, so an absent or blank extra leaves the
     * key missing instead of storing an empty string.
     */
    private void putString(Intent data, Bundle bundle, String key) {
        String value = data.getStringExtra(key);
        if (TextUtils.isEmpty(value) == false) {
            bundle.putString(key, value);
        }
    }
    
    private void putLong(Intent data, Bundle bundle, String key) {
        // The hasExtra check keeps an absent expiry out of the bundle instead of storing the -1
        // fallback.
        if (data.hasExtra(key)) {
            bundle.putLong(key, data.getLongExtra(key, -1));
        }
    }
}
