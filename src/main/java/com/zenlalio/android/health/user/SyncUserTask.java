/*
 * Builds the encrypted upload payload for a BaseUserInfo and hands it to a SyncUserHandler, which
 * posts it on its worker thread and calls the listener back. Each task owns one handler; after
 * quit the task cannot be used again.
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserTask {
    private static final String TAG = "SyncUserTask";

    private SyncUserHandler mHandler;

    public SyncUserTask() {
        LogUtils.d(TAG, "BaseUserInfoSyncTask() <init>");
        mHandler = new SyncUserHandler();
    }

    public interface UpdateBaseUserToServiceCompleteListener {
        void onUpdateBaseUserToServiceComplete(Object result, int errorCode);
    }

    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    public void updateBaseUserToService(BaseUserInfo baseUserInfo, UpdateBaseUserToServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateBaseUserToService()");
        // A null user returns without calling the listener.
        if (baseUserInfo == null) {
            LogUtils.d(TAG, "getUserById() return null");
            return;
        }

        JSONObject udataObj = new JSONObject();
        baseUserInfo.getUserInfo(udataObj);

        try {
            JSONObject jsonObject = new JSONObject();
            // The inner user data is encrypted with a key derived from the session, then the whole
            // envelope, including that ciphertext, is encrypted again and URL-encoded into the
            // single data form field.
            Key key = AESencrp
                    .generateKey(StringUtils.getString(baseUserInfo.getSession()));
            // userid joins the channel and the getLonginId value with an underscore, e.g. channel
            // c1 and 42 give c1_42.
            jsonObject.put("userid",
                    StringUtils.getString(baseUserInfo.getChannel()) + "_"
                            + StringUtils.getString(baseUserInfo.getLonginId()))
                    .put("meid", StringUtils.getString(baseUserInfo.getDeviceId()))
                    .put("action", "random")
                    .put("udata", AESencrp.encrypt(udataObj.toString(), key));
            HashMap<String, String> postStrings = new HashMap<String, String>();
            postStrings.put("data",
                    URLEncoder.encode(AESencrp.encrypt(jsonObject.toString(), null)));
            LogUtils.d(TAG, "base_data sent");
            mHandler.updateBaseUser(postStrings, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
