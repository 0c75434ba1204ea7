/*
 * Turns a Regist into an encrypted POST body and hands it to an AsynRegistHandler created together
 * with the task. The record's statistics JSON is nested as "udata" inside an outer object that
 * carries a "userid" built from the channel and the login id. The outer object's text is encrypted
 * and stored under the single "data" key. quit() drops the handler, so no update may follow it.
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistSyncTask {

    private static final String TAG = "RegistSyncTask";
    private AsynRegistHandler mHandler;

    public interface UpdateRegistToServiceCompleteListener {
        public void onUpdateRegistToServiceComplete(Object result, int resultcode);
    }

    public RegistSyncTask() {
        LogUtils.d(TAG, "RegistSyncTask() <init>");
        mHandler = new AsynRegistHandler();
    }

    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    /**
     * Returns silently when regist is null. The "userid" joins channel and login id with an
     * underscore, so channel "3" and id "42" give "3_42". Any exception while building or
     * encrypting is printed and the request is not queued, so the listener is never called on that
     * path.
     */
    public void updateRegistToService(final Regist regist,
            final UpdateRegistToServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateRegistToService()");
        if (regist == null) {
            LogUtils.d(TAG, "getUserById() return null");
            return;
        }
        JSONObject json = new JSONObject();
        regist.getUserInfo(json);

        try {
            JSONObject data = new JSONObject();
            data.put("userid",
                    StringUtils.getString(regist.getLoginChannel()) + "_"
                            + StringUtils.getString(regist.getLoginId()))
                    .put("meid", StringUtils.getString(regist.getLoginMeid()))
                    .put("action", "static").put("udata", json);

            HashMap<String, String> postMap = new HashMap<String, String>();
            postMap.put("data", AESencrp.encrypt(data.toString(), null));
            mHandler.updateRegist(postMap, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
