/*
 * Bridges a login request held in a static UserAgent to one of two flows: when the agent reports
 * it is installed, an external activity is started by intent action and its result is awaited;
 * otherwise an OAuth2Dialog is shown inside this activity. A caller must call setUserAgent before
 * starting the intent from getIntent, because onCreate reads the static field. onCreate checks the
 * request code and posts a message to THandler, which calls startSSO or startWAP on a later pass
 * of the message loop. Results from the external activity go to UserAgent.onActivityResult, and
 * the static reference is cleared only on a real finish.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.SystemUtils;
import com.zalrelor.uac.android.api.ws.RequestBuilder;

import java.lang.ref.WeakReference;

public class SSOAgentActivity extends Activity {

    private static final String TAG = "SSOAgentActivity";
    
    /**
     * Message types posted from onCreate to pick the external SSO flow or the in-app dialog flow;
     * both carry the request code in arg1.
     */
    private static final int MSG_WHAT_SSO = 17;
    private static final int MSG_WHAT_WAP = 18;
    
    /**
     * Hand-off from setUserAgent to the next onCreate; it survives recreation and is cleared in
     * onDestroy.
     */
    private static UserAgent sUserAgent = null;
    
    /**
     * Static, so each onCreate replaces it with a handler tied to the newest instance.
     */
    private static THandler handler = null;
    
    /**
     * Instance copy taken in onCreate; onDestroy compares it with sUserAgent so an agent set later
     * by another caller is not cleared.
     */
    private UserAgent userAgent = null;
    private RequestBuilder requestBuilder = null;
    
    /**
     * 设置下一次创建时使用的UserAgent
     */
    public static void setUserAgent(UserAgent localUserAgent) {
        LOG.i(TAG, "[userAgent:" + localUserAgent + "] set user agent");
        sUserAgent = localUserAgent;
    }
    
    /**
     * 对外开放的方法
     */
    public static Intent getIntent(Context applicationContext) {
        Intent intent = new Intent(applicationContext, SSOAgentActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d(TAG, "on create ...");
        
        requestBuilder = RequestBuilder.createInstance();
        requestBuilder.setDeviceId(SystemUtils.getDeviceId(this));
        requestBuilder.setDeviceModel(SystemUtils.getDeviceModel());
        
        handler = new THandler(this);
        
        // sUserAgent保留到本Activity结束, 重建(如旋转屏幕)后的实例仍取到它
        userAgent = sUserAgent;
        
        if (userAgent == null) {
            LOG.e(TAG, "get user agent failed, ignore");
            // finish() does not return from onCreate, so the code below still runs; the later null
            // check keeps it from touching the missing agent.
            finish();
        }
        else {
            int requestCode = userAgent.getRequest().getInt("requestCode");
            
            // Only request codes 100 through 104 are accepted; any other value is reported to the
            // listener as ErrInfo 4011 and the activity closes without starting a flow.
            if (100 != requestCode &&
                    101 != requestCode &&
                    102 != requestCode &&
                    103 != requestCode &&
                    104 != requestCode) {
                
                userAgent.getListener().onError(new ErrInfo(4011));
                finish();
            }
            else if(userAgent.isAgentInstalled()) {
                // 重建的实例等待已启动的SSO登录界面返回结果
                if (savedInstanceState != null) {
                    return;
                }
                // Posting instead of calling startSSO directly defers the launch until onCreate
                // has returned; arg1 carries the request code, which startSSO reuses for
                // startActivityForResult.
                Message message = new Message();
                message.what = MSG_WHAT_SSO;
                message.arg1 = requestCode;
                handler.sendMessage(message);
            }
            else {
                // The dialog flow receives the same request code in arg1.
                Message message = new Message();
                message.what = MSG_WHAT_WAP;
                message.arg1 = requestCode;
                handler.sendMessage(message);
            }
        }
        
        if (userAgent != null) {
            String appId = userAgent.getRequest()
                    .getString("appId");
       
              LOG.i(TAG, "[appId:" + appId +
                    "] on create done ...");
        }
        
    }
    
    private static class THandler extends Handler {
        
        WeakReference<SSOAgentActivity> reference = null;
        
        public THandler(SSOAgentActivity activity) {
            this.reference = new WeakReference<SSOAgentActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a destroyed activity be collected while messages are queued;
            // a message arriving after that is dropped.
            SSOAgentActivity activity = reference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }
    
    private void onHandleMessage(Message msg) {
        switch (msg.what) {
        case MSG_WHAT_SSO:
            startSSO(msg.arg1);
            break;
        case MSG_WHAT_WAP:
            startWAP(msg.arg1);
            break;
        default:
            break;
        }
    }

    /**
     * SSO登录
     */
    private void startSSO(int requestCode) {
        // Each value is read from the request bundle by key; a missing key gives null, which is
        // passed on unchanged.
        String appId = userAgent.getRequest().getString(
                "appId");
        String appKey = userAgent.getRequest().getString(
                "appKey");
        String openId = userAgent.getRequest().getString(
              "openId");
        String accountId = userAgent.getRequest().getString(
                "username");
        String accessToken = userAgent.getRequest().getString(
                "accessToken");
       

        try {
            LOG.d(TAG, "[appId:" + appId + "]"
                    + "[requestCode:" + requestCode + "] start sso");
            Intent intent = new Intent("com.zalrelor.uac.android.SSO");
            intent.putExtra("appId", appId);
            intent.putExtra("appKey", appKey);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("openId", openId);
            intent.putExtra("username", accountId);
            intent.putExtra("accessToken", accessToken);
           
            // The request code is handed back in onActivityResult. If no activity handles the
            // action, the exception is caught below, the listener gets ErrInfo 4003 and this
            // activity finishes.
            startActivityForResult(intent, requestCode);
            LOG.i(TAG, "[appId:" + appId + "]"
                    + "[requestCode:" + requestCode + "] start sso ok");
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "]"
                    + "[requestCode:" + requestCode + "] start sso activity failed(Exception)", e);
            userAgent.getListener().onError(new ErrInfo(4003));
            finish();
        }
    }

    
    /**
     * WAP登录
     */
    private void startWAP(int requestCode) {
        String appId = userAgent.getRequest().getString(
                "appId");
        String appKey = userAgent.getRequest().getString(
                "appKey");
        String openId = userAgent.getRequest().getString(
          "openId");
        String accountId = userAgent.getRequest().getString(
              "username");

        try {
            LOG.i(TAG, "[appId:" + appId + "]"
                    + "[requestCode:" + requestCode + "] start wap");
            // The dialog gets its own bundle with the same keys as the SSO intent except
            // accessToken, and receives the listener itself; this path never calls
            // startActivityForResult.
            final Bundle request = new Bundle();
            request.putString("appId", appId);
            request.putString("appKey", appKey);
            request.putString("openId", openId);
            request.putString("username", accountId);
            request.putInt("requestCode", requestCode);
            OAuth2Dialog authDialog = OAuth2Dialog.createDialog(this, request,
                    userAgent.getListener());
            authDialog.show();
            LOG.i(TAG, "[appId:" + appId + "]"
                    + "[requestCode:" + requestCode + "] start wap ok");
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "]"
                    + "[requestCode:" + requestCode + "] start wap failed(Exception)", e);
            userAgent.getListener().onError(new ErrInfo(4003));
            finish();
        }
    }
    
    /**
     * 把SSO的结果交给UserAgent处理，然后结束
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.i(TAG, "[requestCode:" + requestCode +
                   "][resultCode:" + resultCode + 
                   "[data:" + data + "] on activity result ...");
        try {
            // The extra marks the result as coming from the SSO flow; a null data intent is passed
            // to the agent without it.
            if (data != null) {
                data.putExtra("loginType", "sso");
            }
            userAgent.onActivityResult(
                    requestCode, resultCode, data);
        } 
        catch (Exception e) {
            LOG.e(TAG, "[requestCode:" + requestCode +
                   "][resultCode:" + resultCode + 
                   "[data:" + data + "] callback failed(Exception)", e);
            // The return does not skip the finally block, so the activity finishes whether or not
            // the callback throws.
            return;
        }
        finally {
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation destroys without finishing, so the agent is kept for the recreated instance;
        // on a real finish it is cleared unless a different agent has been set since.
        if (isFinishing() && sUserAgent == userAgent) {
            sUserAgent = null;
        }
    }
    
}
