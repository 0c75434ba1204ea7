/*
 * Uploads one step record, with its map trace and detail items, to the server through a
 * SyncStepRecordHandler. BaseUserInfo.getStepRecord builds the record JSON, which is encrypted
 * with a key generated from the user's session and nested as "udata" next to the user and device
 * identifiers. The outer object is encrypted again, URL-encoded and posted under "data". The
 * result comes back through the listener.
 */
package com.zenlalio.android.health.user;

import com.amap.api.maps.model.LatLng;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLEncoder;
import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncStepRecordTask {

    private static final String TAG = "SyncStepRecordTask";
    private SyncStepRecordHandler mHandler;

    public interface UpdateStepRecordToServiceCompleteListener {
        public void onUpdateStepRecordToServiceComplete(Object result, int resultcode);
    }

    public SyncStepRecordTask() {
        LogUtils.d(TAG, "StepRecordSyncTask() <init>");
        mHandler = new SyncStepRecordHandler();
    }

    /**
     * Clears the handler's pending work and drops the reference; no further upload may be started
     * on this task.
     */
    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    /**
     * Returns with no request and no callback when user or record is null, or when getStepRecord
     * returns null. myTraces and mDetailitems are passed through unchecked. The inner encryption
     * uses the session-derived key and the outer one passes null as the key. Any exception is
     * printed and nothing is queued.
     */
    public void updateStepRecordToService(final BaseUserInfo user, final StepRecord record,
            final ArrayList<LatLng> myTraces,
            final ArrayList<StepRecord> mDetailitems,
            final UpdateStepRecordToServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateRegistToService()");
        if (user == null || record == null) {
            LogUtils.d(TAG, "getUserById() return null");
            return;
        }
        JSONObject json = user.getStepRecord(record, myTraces, mDetailitems);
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

            mHandler.updateStepRecord(postMap, listener);
            LogUtils.d(TAG, "step_data sent");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
