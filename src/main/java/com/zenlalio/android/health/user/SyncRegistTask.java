/*
 * Sends a registration record of the common.ui.model Regist type to the server through a
 * SyncRegistHandler. The JSON written by regist.getUserInfo is nested as plain "udata"; only the
 * outer object is encrypted and then URL-encoded under "data". Callbacks come back through the
 * handler on the thread that constructed this task.
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRegistTask {

    private static final String TAG = "SyncRegistTask";
    private SyncRegistHandler mHandler;

    public interface UpdateRegistToServiceCompleteListener {
        public void onUpdateRegistToServiceComplete(Object result, int resultcode);
    }

    public SyncRegistTask() {
        LogUtils.d(TAG, "RegistSyncTask() <init>");
        mHandler = new SyncRegistHandler();
    }

    /**
     * Quits the handler's shared looper and drops the reference, so updateRegistToService must not
     * be called afterwards.
     */
    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    /**
     * A null regist returns with no request and no callback. The "userid" is channel and login id
     * joined by "_". Exceptions during building or encryption are printed and nothing is queued.
     */
    public void updateRegistToService(final com.zenlalio.android.common.ui.model.Regist regist,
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
            postMap.put("data",
                    URLEncoder.encode(AESencrp.encrypt(data.toString(), null)));

            // the payload carries the login key, so only its size is logged
            LogUtils.d(TAG, "regist_data length=" + data.toString().length());

            mHandler.updateRegist(postMap, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
