/*
 * Builds an encrypted request asking the server to delete the given step records and queues it on
 * a SyncDeleteStepRecordHandler. The deletion JSON from BaseUserInfo.getDeleteStepRecord is
 * encrypted with a key generated from the user's session and placed as "udata" next to the user
 * and device identifiers. The outer object's text is then encrypted a second time, URL-encoded and
 * posted under "data".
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

public class SyncDeleteStepRecordTask {

    private static final String TAG = "SyncDeleteStepRecordTask";
    private SyncDeleteStepRecordHandler mHandler;

    public interface DeleteRecordCompleteListener {
        public void onDeleteRecordComplete(Object result, int resultcode);
    }

    public SyncDeleteStepRecordTask() {
        LogUtils.d(TAG, "SyncDeleteStepRecordTask() <init>");
        mHandler = new SyncDeleteStepRecordHandler();
    }

    /**
     * Quits the handler's shared looper and drops the reference; the task cannot be used again
     * afterwards.
     */
    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    /**
     * Returns with no request and no callback when user or stepIds is null, or when the user
     * produces no deletion JSON. The inner layer uses the session-derived key and the outer layer
     * passes null as the key. An exception at any step is printed and nothing is queued.
     */
    public void deleteStepRecordToService(final BaseUserInfo user, final String[] stepIds,
            final DeleteRecordCompleteListener listener) {
        LogUtils.d(TAG, "updateRegistToService()");
        if (user == null || stepIds == null) {
            LogUtils.d(TAG, "getUserById() return null");
            return;
        }
        JSONObject json = user.getDeleteStepRecord(stepIds);
        if (json == null) {
            return;
        }

        try {
            JSONObject data = new JSONObject();
            Key key = AESencrp.generateKey(StringUtils
                    .getString(user.getSession()));
            data.put("userid",
                    StringUtils.getString(user.getChannel()) + "_"
                            + StringUtils.getString(user.getCid()))
                    .put("meid", StringUtils.getString(user.getDeviceId()))
                    .put("action", "random")
                    .put("udata", AESencrp.encrypt(json.toString(), key));

            HashMap<String, String> postMap = new HashMap<String, String>();
            postMap.put("data",
                    URLEncoder.encode(AESencrp.encrypt(data.toString(), null)));

            mHandler.deleteStepRecord(postMap, listener);
            LogUtils.d(TAG, "step_data=" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
