/*
 * Builds an encrypted request body holding a user's step record and queues it for upload through a
 * GetStepRecordHandler. The step JSON is encrypted with a key derived from the user's session. It
 * is nested in an outer JSON object with the user and device identifiers. That whole object is
 * encrypted again and URL-encoded under the "data" form field. The listener is called later on the
 * thread that constructed this task.
 */
package com.zenlalio.android.health.record;

import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStepRecordTask {

    private static final String TAG = "GetStepRecordTask";

    private GetStepRecordHandler mHandler;

    /**
     * The handler binds to the constructing thread's looper, so this must be built on a thread
     * that has one.
     */
    public GetStepRecordTask() {
        LogUtils.d(TAG, "GetStepRecordTask() <init>");
        mHandler = new GetStepRecordHandler();
    }

    /**
     * After this, mHandler is null, so no further upload calls may follow.
     */
    public void quit() {
        mHandler.quit();
        mHandler = null;
    }
    
    public interface UpdateStepRecordFromServiceCompleteListener{
        public void onUpdateStepRecordFromServiceComplete(Object ob, int statuscode);
    }

    public void updateStepRecordFromService(BaseUserInfo baseUserInfo, UpdateStepRecordFromServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateStepRecordFromService()");
        // A null user sends nothing and the listener is never called.
        if (baseUserInfo == null) {
            LogUtils.d(TAG, "getUserById() return null");
        } else {
            JSONObject stepJson = new JSONObject();
            baseUserInfo.getStepRecord(stepJson);
            try {
                JSONObject values = new JSONObject();
                Key key = AESencrp.generateKey(StringUtils.getString(baseUserInfo.getSession()));

                // userid joins channel and login id with an underscore, so channel "a" and login
                // "42" give "a_42".
                values.put("userid", StringUtils.getString(baseUserInfo.getChannel()) + "_"
                        + StringUtils.getString(baseUserInfo.getLonginId())).put(
                        "meid", StringUtils.getString(baseUserInfo.getDeviceId())).put(
                        "action", "random").put(
                        "udata", AESencrp.encrypt(stepJson.toString(), key));

                HashMap<String, String> postMap = new HashMap<String, String>();
                // Only the outer layer is URL-encoded, since it becomes a form value.
                postMap.put("data", URLEncoder.encode(AESencrp.encrypt(values.toString(), null)));
                LogUtils.d(TAG, "base_data=" + values.toString());
                mHandler.updateStepRecord(postMap, listener);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
