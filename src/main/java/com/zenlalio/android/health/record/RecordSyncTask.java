/*
 * Builds HTTP form parameter maps for health-record requests to a server and hands them to an
 * AsyncRecordHandler, which runs them and reports through the listener interfaces declared here.
 * Each request carries the server id and session copied from ZalreLorInfo in the constructor, plus
 * a JSON payload that is either URL-encoded (add and delete) or sent raw (query). Static helpers
 * parse the server's replies into per-user test counts, record arrays, user ids, type indices and
 * filled BaseRecord objects. A refresh runnable reposts itself on mHandler to call a listener
 * periodically. Every request method uses mHandler, so calls must come before quit(), which nulls
 * it.
 */
package com.zenlalio.android.health.record;

import com.zenlalio.android.health.zalrelor.ZalreLorInfo;
import com.zenlalio.android.health.util.LogUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecordSyncTask {

    /**
     * Passed through to mHandler by queryAllRecordInfo; it carries back the account id that was
     * queried, so one listener can serve several ids.
     */
    public interface QueryAllRecordInfoCompleteListener {
        public void onQueryAllRecordInfoComplete(String coolYunID, int code, Object result);
    }

    /**
     * Passed through to mHandler by queryRecord; the raw result can be parsed with
     * analyseRecordFromServiceData.
     */
    public interface QueryRecordCompleteListener {
        public void onQueryRecordComplete(int code, Object result);
    }

    /**
     * Passed through to mHandler by addRecord, together with the record type, user id and record
     * id that this callback reports.
     */
    public interface AddRecordCompleteListener {
        public void onAddRecordComplete(int code, String recordID, String userID, int recordType);
    }

    /**
     * Passed through to mHandler by deleteRecord; for CO records the reported user id is the
     * account id, not the caller's.
     */
    public interface DeleteRecordCompleteListener {
        public void onDeleteRecordComplete(int code, String recordID, String userID, int recordType);
    }

    /**
     * Passed through to mHandler by bulkDeleteRecord along with the whole record array.
     */
    public interface BulkDeleteRecordCompleteListener {
        public void onBulkDeleteRecordComplete(int code, Object result);
    }

    /**
     * Called by the refresh runnable once per interval until it is replaced by a null listener or
     * mHandler is gone.
     */
    public interface RefreshRecordListener {
        public void onRefreshRecord();
    }

    public interface UpdateCardiographRecordFileCompleteListener {
        public void onUpdateCardiographRecordFileComplete(String recordID, String filePathName, int code);
    }

    public interface DownloadCardiographRecordFileCompleteListener {
        public void onDownloadCardiographRecordFileComplete(String recordID, String filePathName, int code);
    }

    private static final String TAG = "RecordSyncTask";

    /**
     * The value sent under "oaction" in queryRecord: "up" when ifquerySerer is true, otherwise
     * "down".
     */
    public static final String QUERY_ACTION_UP = "up";
    public static final String QUERY_ACTION_DOWN = "down";

    /**
     * Keys inside the JSON object that queryRecord builds; coolyun_id and endtime are also used as
     * form keys by the other requests.
     */
    public static final String GET_PARAM_FEATURES = "feature";
    public static final String GET_PARAM_USER_ID = "user_id";
    public static final String GET_PARAM_ACTION = "oaction";
    public static final String GET_PARAM_START_TIME = "starttime";
    public static final String GET_PARAM_END_TIME = "endtime";
    public static final String GET_PARAM_LIMIT = "limit";
    public static final String GET_PARAM_COOLYUN_ID = "coolyun_id";

    /**
     * Top-level keys of the reply parsed by analyseRecordInfoFromServiceData.
     */
    public static final String GET_PARAM_COOLYUN_DATA = "coolyun_data";
    public static final String GET_PARAM_USER_DATA = "user_data";

    /**
     * "records" holds the record array of a query reply, and each element is read through the
     * other keys by the static helpers.
     */
    public static final String RESULT_RECORD = "records";
    public static final String RESULT_FEATURE = "feature";
    public static final String RESULT_USER_ID = "user_id";
    public static final String RESULT_CREATE_TIME = "create_time";
    public static final String RESULT_DATA = "data";

    /**
     * Form keys sent with every request; "records" also names the payload of queryRecord and
     * bulkDeleteRecord.
     */
    public static final String POST_PARAM_SESSION = "session";
    public static final String POST_PARAM_SERVER_ID = "serverid";
    public static final String POST_PARAM_RECORDS = "records";

    /**
     * Feature names: the wire name of each record type, used as the payload's top-level key, as a
     * count key in the info reply, and as the "feature" value of a record.
     */
    public static final String POST_PARAM_AC = "alcohol";
    public static final String POST_PARAM_BODYFAT = "bodyfat";
    public static final String POST_PARAM_STEPS = "steps";
    public static final String POST_PARAM_SPO = "spo";
    public static final String POST_PARAM_BP = "bp";
    public static final String POST_PARAM_EKG = "ekg";
    public static final String POST_PARAM_CO = "co";

    /**
     * Form key that carries the URL-encoded payload for each feature in addRecord and
     * deleteRecord.
     */
    public static final String POST_PARAM_AC_INFO = "alcoholinfo";
    public static final String POST_PARAM_BODYFAT_INFO = "bodyfatinfo";
    public static final String POST_PARAM_STEPS_INFO = "stepsinfo";
    public static final String POST_PARAM_SPO_INFO = "spoinfo";
    public static final String POST_PARAM_BP_INFO = "bpinfo";
    public static final String POST_PARAM_EKG_INFO = "ekginfo";
    public static final String POST_PARAM_CO_INFO = "coinfo";

    /**
     * Record id key used by each entry of a bulk delete.
     */
    public static final String POST_PARAM_TEST_ID = "test_id";

    /**
     * Returned by analyseRecordFromServiceData when the records lookup yields null; the one static
     * instance is shared by every caller, so callers must not add to it.
     */
    private static final JSONArray mTempArray = new JSONArray();

    /**
     * Runs every request; set in the constructor and nulled by quit().
     */
    private AsyncRecordHandler mHandler;
    /**
     * Account id copied from ZalreLorInfo.mUserID; added to queries and bulk deletes, and used as
     * the user id of CO deletes.
     */
    private String mCoolYunId;
    private String mServerID;
    private String mSession;
    private RefreshRecordListener mRefreshListener;
    /**
     * Created on the first refreshRecord call and reused afterwards, so removeCallbacks can always
     * find the pending post.
     */
    private Runnable mRefreshRunnable = null;
    /**
     * Delay given to postDelayed on each reschedule; read on every run, so a new value applies
     * from the next post.
     */
    private long mRefreshInterval = 0;

    /**
     * Copies the three credential references once; if info's fields are reassigned later, this
     * task does not see it.
     */
    public RecordSyncTask(ZalreLorInfo info) {
        LogUtils.d(TAG, "RecordSyncTask() <init>");
        mCoolYunId = info.mUserID;
        mServerID = info.mServerID;
        mSession = info.mSession;
        mHandler = new AsyncRecordHandler();
    }

    /**
     * After this, the refresh runnable sees a null mHandler and stops reposting, but every request
     * method would throw NullPointerException.
     */
    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    public void queryAllRecordInfo(String coolyunid, QueryAllRecordInfoCompleteListener listener) {

        // A null or empty id sends nothing, and the listener is never called.
        if (coolyunid != null && !coolyunid.isEmpty()) {

            HashMap<String, String> contentMap = new HashMap<String, String>();
            contentMap.put(POST_PARAM_SERVER_ID, mServerID);
            contentMap.put(POST_PARAM_SESSION, mSession);
            contentMap.put(GET_PARAM_COOLYUN_ID, coolyunid);
            // The end time is the current wall-clock time in milliseconds, written as a decimal
            // string.
            contentMap.put(GET_PARAM_END_TIME, "" + System.currentTimeMillis());

            mHandler.queryAllRecordInfo(coolyunid, contentMap, listener);
        }
    }

    /**
     * Fills saveinfo with an Integer under "CO" and a RecordManager.RecordInfo under each user id.
     * Returns false for null arguments, an id mismatch, or a missing or malformed header or
     * user_data; returns true otherwise, even when a user entry fails part-way, in which case
     * entries put before the failure remain.
     */
    public boolean analyseRecordInfoFromServiceData(String coolyunid, Object servicedata, HashMap<String, Object> saveinfo) {

        // The cast runs before the null check; a null still logs as "null", but a non-String
        // argument throws ClassCastException.
        LogUtils.d(TAG, "analyseRecordInfoFromServiceData(), data = " + (String) servicedata);

        if (servicedata == null || saveinfo == null) {
            LogUtils.d(TAG, "analyseRecordInfoFromServiceData(), return false becuase param is null");
            return false;
        }

        // The decoded data is like :
        // {"coolyun_id": "<coolyun-id>",
        // "coolyun_data": { "co": "8"},
        // "user_data" : [
        // {"user_id": "0",
        // "spo":"3",
        // "bp":"0",
        // "alcohol": "0",
        // "steps":"0",
        // "bodyfat":"0",
        // "ekg":"0"
        // }
        // ]}

        JSONObject jsobj;
        JSONArray rdarraydata;
        // The reply is form-encoded, so %XX escapes and '+' are decoded here, with the platform's
        // default charset.
        String decodedata = URLDecoder.decode((String) servicedata);

        try {
            jsobj = new JSONObject(decodedata);
            // A missing coolyun_id throws JSONException, which returns false; a reply for another
            // account also returns false before saveinfo is touched.
            String cyid = jsobj.getString(GET_PARAM_COOLYUN_ID);
            if (cyid == null|| !cyid.equals(coolyunid)) {
                LogUtils.d(TAG, "analyseRecordInfoFromServiceData(), coolyunid not equal. the id in data =" + cyid
                        + ", but the param coolyunId=" + coolyunid);
                return false;
            }

            // coolyun_data and its "co" key are required: if either is missing, the call returns
            // false even when user_data is present.
            JSONObject cldata = jsobj.getJSONObject(GET_PARAM_COOLYUN_DATA);
            if (cldata != null) {
                String costr = cldata.getString(POST_PARAM_CO);
                if (costr != null && !costr.isEmpty()) {
                    // A non-numeric value throws NumberFormatException, which is not caught here;
                    // the "CO" key shares the map with user ids.
                    saveinfo.put("CO", Integer.valueOf(costr).intValue());
                }
            }

            // A missing user_data key throws and returns false, after "CO" has already been
            // stored.
            rdarraydata = jsobj.getJSONArray(GET_PARAM_USER_DATA);
            if (rdarraydata == null) {
                LogUtils.d(TAG, "analyseRecordInfoFromServiceData(), array is null");
                return true;
            }
        } catch (JSONException e2) {
            LogUtils.e(TAG, e2);
            return false;
        }

        String userIDstr;
        try {
            int arraysize = rdarraydata.length();
            for (int i = 0; i < arraysize; i++) {
                // Each element must be a JSON object, or the cast throws ClassCastException.
                JSONObject jo = (JSONObject) rdarraydata.get(i);
                if (jo == null) {
                    continue;
                }

                // A missing user_id throws JSONException and ends the whole loop, not just this
                // entry; an empty id skips only this entry.
                userIDstr = jo.getString(RESULT_USER_ID);
                if (userIDstr == null || userIDstr.isEmpty()) {
                    continue;
                }

                // Each count stays 0 when its key is absent or empty. For example,
                // {"user_id":"0","spo":"3"} yields spo 3 and 0 for the rest, stored under "0".
                int spoTestCount = 0;
                if (jo.has(POST_PARAM_SPO)) {
                    String spostr = jo.getString(POST_PARAM_SPO);
                    if (spostr != null && !spostr.isEmpty()) {
                        spoTestCount = Integer.valueOf(spostr).intValue();
                    }
                }

                int bpTestCount = 0;
                if (jo.has(POST_PARAM_BP)) {
                    String bpstr = jo.getString(POST_PARAM_BP);
                    if (bpstr != null && !bpstr.isEmpty()) {
                        bpTestCount = Integer.valueOf(bpstr).intValue();
                    }
                }

                int alcoholTestCount = 0;
                if (jo.has(POST_PARAM_AC)) {
                    String actstr = jo.getString(POST_PARAM_AC);
                    if (actstr != null && !actstr.isEmpty()) {
                        alcoholTestCount = Integer.valueOf(actstr).intValue();
                    }
                }

                int stepsCount = 0;
                if (jo.has(POST_PARAM_STEPS)) {
                    String stepstr = jo.getString(POST_PARAM_STEPS);
                    if (stepstr != null && !stepstr.isEmpty()) {
                        stepsCount = Integer.valueOf(stepstr).intValue();
                    }
                }

                int bodyfatCount = 0;
                if (jo.has(POST_PARAM_BODYFAT)) {
                    String bodyfatstr = jo.getString(POST_PARAM_BODYFAT);
                    if (bodyfatstr != null && !bodyfatstr.isEmpty()) {
                        bodyfatCount = Integer.valueOf(bodyfatstr).intValue();
                    }
                }

                int ekgCount = 0;
                if (jo.has(POST_PARAM_EKG)) {
                    String ekgstr = jo.getString(POST_PARAM_EKG);
                    if (ekgstr != null && !ekgstr.isEmpty()) {
                        ekgCount = Integer.valueOf(ekgstr).intValue();
                    }
                }

                // The spo count is stored in mECGTestCount, and the ekg count in mEKGCount.
                RecordManager.RecordInfo rdinfo = new RecordManager.RecordInfo();
                rdinfo.mECGTestCount = spoTestCount;
                rdinfo.mBPTestCount = bpTestCount;
                rdinfo.mAlcoholCount = alcoholTestCount;
                rdinfo.mBodyfatCount = bodyfatCount;
                rdinfo.mStepsCount = stepsCount;
                rdinfo.mEKGCount = ekgCount;

                // A user id that appears twice keeps only its last entry.
                saveinfo.put(userIDstr, rdinfo);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
            return true;
        }

        return true;
    }

    public void cancelQueryRecord() {
        LogUtils.d(TAG, "cancelQueryRecord()!");
        mHandler.cancelQueryRecord();
    }

    public void queryRecord(boolean[] usertype, ArrayList<String> userid, boolean ifquerySerer, int limit, long starttime,
            QueryRecordCompleteListener listener) {

        // Null arrays or a non-positive limit send nothing, and the listener is never called.
        if (usertype == null || userid == null || limit <= 0) {
            return;
        }

        // the usertype and userid array is like:
        // [true,true,false,true]
        // ["uid1", "uid2", "uid3"]

        int arraycount = 0;

        HashMap<String, String> contentMap = new HashMap<String, String>();

        int typecount = usertype.length;
        int usercount = userid.size();
        String uidstr;
        String typestr;

        // json array is like : [spo|alcohol|...]
        JSONArray typearray = new JSONArray();
        // usertype[i] selects RecordManager.RECORD_TYPE_NAME[i], so the flags must follow that
        // table's order.
        for (int i = 0; i < typecount; i++) {
            if (!usertype[i]) {
                continue;
            }

            typestr = RecordManager.RECORD_TYPE_NAME[i];
            try {
                // arraycount packs the selected names densely: for [true,true,false,true], names
                // 0, 1 and 3 go to positions 0, 1 and 2, with no null gaps.
                typearray.put(arraycount, typestr);
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
            arraycount++;
        }

        // json array is like : [uid1|uid2|...]
        JSONArray userarray = new JSONArray();
        // User ids are copied in list order; a put that fails is only logged, and the loop goes
        // on.
        for (int i = 0; i < usercount; i++) {
            try {
                uidstr = userid.get(i);
                userarray.put(i, uidstr);
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
        }

        JSONObject joall = new JSONObject();
        try {
            joall.put(GET_PARAM_COOLYUN_ID, mCoolYunId);
            joall.put(POST_PARAM_SERVER_ID, mServerID);
            joall.put(POST_PARAM_SESSION, mSession);
            joall.put(GET_PARAM_USER_ID, userarray);
            joall.put(GET_PARAM_FEATURES, typearray);
            joall.put(GET_PARAM_START_TIME, Long.toString(starttime));
            joall.put(GET_PARAM_LIMIT, Integer.toString(limit));
            // Every value is sent as a string, including the start time and the limit.
            joall.put(GET_PARAM_ACTION, ifquerySerer ? QUERY_ACTION_UP
                    : QUERY_ACTION_DOWN);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        // Unlike the add and delete payloads, this JSON is not URL-encoded.
        contentMap.put(POST_PARAM_RECORDS, joall.toString());

        mHandler.queryRecord(contentMap, listener);

    }

    /**
     * Reads the "records" array without URL-decoding. Returns null for null input, malformed JSON
     * or a missing "records" key, since getJSONArray throws into the catch; a non-String argument
     * throws ClassCastException.
     */
    public static JSONArray analyseRecordFromServiceData(Object servicedata) {
        LogUtils.d(TAG, "analyseRecordFromServiceData(), data = " + (String) servicedata);

        String decodedata;
        if (servicedata == null) {
            LogUtils.d(TAG, "analyseRecordFromServiceData(), return null becuase param is null");
            return null;
        }

        decodedata = (String) servicedata;
        JSONArray jsarray = null;
        try {
            JSONObject jo = new JSONObject(decodedata);
            jsarray = jo.getJSONArray(RESULT_RECORD);
            if (jsarray == null) {
                return mTempArray;
            }

            return jsarray;
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        return jsarray;
    }

    /**
     * Returns null for a null object or a missing user_id.
     */
    public static String getRecordUserIdFromJson(JSONObject jo) {
        String userid = null;
        try {
            if (jo == null) {
                return null;
            }

            userid = jo.getString(RESULT_USER_ID);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        return userid;
    }

    /**
     * Maps the "feature" string to a type index. Returns -1 for a null object, a missing, empty or
     * unknown feature; for example, "bp" gives 3.
     */
    public static int getRecordTypeFromJson(JSONObject jo) {
        String feature;
        int type = -1;
        try {
            if (jo == null) {
                return type;
            }

            feature = jo.getString(RESULT_FEATURE);
            if (feature == null || feature.isEmpty()) {
                return type;
            }

            // record type indices: 0 spo, 1 alcohol, 2 steps, 3 bp, 4 bodyfat, 5 ekg, 6 co
            if (feature.equals(POST_PARAM_SPO)) {
                type = 0;
            } else if (feature.equals(POST_PARAM_BP)) {
                type = 3;
            } else if (feature.equals(POST_PARAM_AC)) {
                type = 1;
            } else if (feature.equals(POST_PARAM_CO)) {
                type = 6;
            } else if (feature.equals(POST_PARAM_STEPS)) {
                type = 2;
            } else if (feature.equals(POST_PARAM_BODYFAT)) {
                type = 4;
            } else if (feature.equals(POST_PARAM_EKG)) {
                type = 5;
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        return type;
    }

    /**
     * Returns true only when create_time and the data object are read and applied to bRecord. A
     * missing key gives false, and a non-numeric create_time throws NumberFormatException, which
     * is not caught. bRecord must be non-null, and so must jo for non-CO records.
     */
    public static boolean setRecordByJson(BaseRecord bRecord, JSONObject jo) {
        boolean succ = false;

        JSONObject jrecord;
        String useridstr;
        String timestr;
        long time;

        try {
            // CO records have no user id, so user_id is not read and null is stored; any other
            // feature needs a non-empty user_id.
            if (bRecord.getFeature().equals(POST_PARAM_CO)) {
                useridstr = null;
            } else {
                useridstr = jo.getString(RESULT_USER_ID);
                if (useridstr == null || useridstr.isEmpty()) {
                    return succ;
                }
            }

            timestr = jo.getString(RESULT_CREATE_TIME);
            if (timestr == null || timestr.isEmpty()) {
                return succ;
            }

            time = Long.valueOf(timestr).longValue();

            // setRecordInfo runs before the user id and time are set; if a later step fails,
            // bRecord is left partly updated.
            jrecord = jo.getJSONObject(RESULT_DATA);
            if (jrecord != null) {
                bRecord.setRecordInfo(jrecord);
                bRecord.setUserId(useridstr);
                bRecord.setCreateTime(time);
            } else {
                return succ;
            }

            succ = true;
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        return succ;
    }

    /**
     * Wraps one record as {"<feature>":[<record json>]}, URL-encodes it, and sends it under
     * "<feature>info". A null record or an unknown type sends nothing, and the listener is never
     * called.
     */
    public void addRecord(int recordtype, BaseRecord bRecord, AddRecordCompleteListener listener) {
        if (bRecord != null) {
            String param;
            String postaction;

            switch (recordtype) {
                case RecordManager.RECORD_TYPE_ALCOHOL:
                    param = POST_PARAM_AC_INFO;
                    postaction = POST_PARAM_AC;
                    break;
                case RecordManager.RECORD_TYPE_CO:
                    param = POST_PARAM_CO_INFO;
                    postaction = POST_PARAM_CO;
                    break;
                case RecordManager.RECORD_TYPE_BLOOD_PRESSURE:
                    param = POST_PARAM_BP_INFO;
                    postaction = POST_PARAM_BP;
                    break;
                case RecordManager.RECORD_TYPE_BODY_FAT:
                    param = POST_PARAM_BODYFAT_INFO;
                    postaction = POST_PARAM_BODYFAT;
                    break;
                case RecordManager.RECORD_TYPE_STEPS:
                    param = POST_PARAM_STEPS_INFO;
                    postaction = POST_PARAM_STEPS;
                    break;
                case RecordManager.RECORD_TYPE_EKG:
                    param = POST_PARAM_EKG_INFO;
                    postaction = POST_PARAM_EKG;
                    break;
                // Cardiograph records travel under the spo feature name.
                case RecordManager.RECORD_TYPE_CARDIOGRAPH:
                    param = POST_PARAM_SPO_INFO;
                    postaction = POST_PARAM_SPO;
                    break;
                default:
                    LogUtils.e(TAG, "addRecord, the type is not define.");
                    return;
            }

            LogUtils.d(TAG, "addRecord()");

            HashMap<String, String> contentMap = new HashMap<String, String>();
            JSONObject jsobj;

            contentMap.put(POST_PARAM_SERVER_ID, mServerID);
            contentMap.put(POST_PARAM_SESSION, mSession);

            // The empty jsobj is handed to bRecord.getRecordInfo, then sent as the single array
            // element.
            JSONArray dataarray = new JSONArray();

            jsobj = new JSONObject();
            bRecord.getRecordInfo(jsobj);
            dataarray.put(jsobj);

            jsobj = new JSONObject();
            try {
                jsobj.put(postaction, dataarray);
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }

            // The single-argument URLEncoder.encode uses the platform's default charset and turns
            // spaces into '+'.
            String dataInfo = jsobj.toString();
            dataInfo = URLEncoder.encode(dataInfo);

            contentMap.put(param, dataInfo);

            // The user id and record id are read after the payload is built and passed on for the
            // completion callback.
            mHandler.addRecord(recordtype, bRecord.getUserId(), bRecord.getRecordId(), contentMap, listener);
        }
    }

    /**
     * Builds {"<feature>":[{"user_id":u,"<feature>_id":r}]}, URL-encodes it, and sends it under
     * "<feature>info"; for BP this is {"bp":[{"user_id":"u1","bp_id":"r9"}]} in "bpinfo". Invalid
     * arguments or an unknown type send nothing, and no callback runs.
     */
    public void deleteRecord(int recordtype, String recordid, String userid, DeleteRecordCompleteListener listener) {

        String post_param;
        String post_feature;
        String post_recordid;

        // CO records need no user id
        if (recordid == null || (userid == null && recordtype != RecordManager.RECORD_TYPE_CO)) {
            LogUtils.w(TAG, "deleteRecord(), param is invalided! recordId=" + recordid + ",userId=" + userid
                    + "recordtype=" + recordtype);
            return;
        }

        switch (recordtype) {
            case RecordManager.RECORD_TYPE_ALCOHOL:
                post_recordid = "alcohol_id";
                post_feature = POST_PARAM_AC;
                post_param = POST_PARAM_AC_INFO;
                break;
            case RecordManager.RECORD_TYPE_CO:
                userid = mCoolYunId; // CO records belong to the cool cloud account, so its id is used.
                post_recordid = "co_id";
                post_feature = POST_PARAM_CO;
                post_param = POST_PARAM_CO_INFO;
                break;
            case RecordManager.RECORD_TYPE_BLOOD_PRESSURE:
                post_recordid = "bp_id";
                post_feature = POST_PARAM_BP;
                post_param = POST_PARAM_BP_INFO;
                break;
            case RecordManager.RECORD_TYPE_BODY_FAT:
                post_recordid = "bodyfat_id";
                post_feature = POST_PARAM_BODYFAT;
                post_param = POST_PARAM_BODYFAT_INFO;
                break;
            case RecordManager.RECORD_TYPE_STEPS:
                post_recordid = "steps_id";
                post_feature = POST_PARAM_STEPS;
                post_param = POST_PARAM_STEPS_INFO;
                break;
            case RecordManager.RECORD_TYPE_EKG:
                post_recordid = "ekg_id";
                post_feature = POST_PARAM_EKG;
                post_param = POST_PARAM_EKG_INFO;
                break;
            // The id key follows the wire feature, so cardiograph deletes use "spo_id".
            case RecordManager.RECORD_TYPE_CARDIOGRAPH:
                post_recordid = "spo_id";
                post_feature = POST_PARAM_SPO;
                post_param = POST_PARAM_SPO_INFO;
                break;
            default:
                LogUtils.e(TAG, "deleteRecord, the type is not define.");
                return;
        }

        LogUtils.d(TAG, "deleteRecord() recordid=" + recordid);

        HashMap<String, String> contentMap = new HashMap<String, String>();
        JSONObject json;

        contentMap.put(POST_PARAM_SERVER_ID, mServerID);
        contentMap.put(POST_PARAM_SESSION, mSession);

        JSONArray recordarray = new JSONArray();
        json = new JSONObject();

        try {
            json.put(RESULT_USER_ID, userid);
            json.put(post_recordid, recordid);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        recordarray.put(json);
        json = new JSONObject();

        try {
            json.put(post_feature, recordarray);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        String dataInfo = json.toString();
        dataInfo = URLEncoder.encode(dataInfo);

        contentMap.put(post_param, dataInfo);

        // The listener gets back the user id that was actually sent, which for CO is mCoolYunId.
        mHandler.deleteRecord(recordtype, userid, recordid, contentMap, listener);

    }

    /**
     * Sends many records of any types in one request, each as {user_id, feature, test_id}, wrapped
     * as {"records":[...]} and URL-encoded. A null or empty array sends nothing; a null element
     * throws NullPointerException.
     */
    public void bulkDeleteRecord(BaseRecord[] deleteRecords, BulkDeleteRecordCompleteListener listener) {

        if (deleteRecords == null || deleteRecords.length == 0) {
            return;
        }

        HashMap<String, String> contentMap = new HashMap<String, String>();
        JSONObject json;

        contentMap.put(POST_PARAM_SERVER_ID, mServerID);
        contentMap.put(POST_PARAM_SESSION, mSession);
        // Unlike the single delete, the account id goes into the form, and user ids are taken as
        // each record holds them.
        contentMap.put(GET_PARAM_COOLYUN_ID, mCoolYunId);

        JSONArray recordarray = new JSONArray();
        for (int i = 0; i < deleteRecords.length; i++) {
            BaseRecord rd = deleteRecords[i];

            json = new JSONObject();
            try {
                json.put(RESULT_USER_ID, rd.getUserId());
                json.put(RESULT_FEATURE, rd.getFeature());
                json.put(POST_PARAM_TEST_ID, rd.getRecordId());
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }

            recordarray.put(json);
        }

        json = new JSONObject();
        try {
            json.put(POST_PARAM_RECORDS, recordarray);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        String dataInfo = json.toString();
        dataInfo = URLEncoder.encode(dataInfo);

        // The encoded payload uses the same "records" key as the wrapper inside it.
        contentMap.put(POST_PARAM_RECORDS, dataInfo);

        mHandler.bulkDeleteRecord(deleteRecords, contentMap, listener);
    }

    /**
     * Each run calls the listener, then reposts itself after mRefreshInterval, so the first call
     * comes one interval after this method, not at once. Calling again with a new listener or
     * interval restarts the timing.
     */
    public void refreshRecord(long interval, RefreshRecordListener listener) {

        // This does not return: the runnable is still posted once more, and on that run it finds
        // mRefreshListener null, so it neither calls back nor reschedules, which ends the cycle.
        if (listener == null) {
            mHandler.removeCallbacks(mRefreshRunnable);
            LogUtils.d(TAG, "refreshRecord(), stoped!");
        }

        LogUtils.d(TAG, "refreshRecord() start!");

        // Removing the pending post keeps only one self-rescheduling chain alive.
        if (mRefreshRunnable != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
        } else {

            mRefreshRunnable = new Runnable() {

                @Override
                public void run() {
                    // The fields are read on each run, so a null listener stops the chain without
                    // any call.
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefreshRecord();
                        // After quit() the chain stops here instead of throwing.
                        if (mHandler != null) {
                            mHandler.postDelayed(mRefreshRunnable, mRefreshInterval);
                        } else {
                            LogUtils.e(TAG, "in refreshRecord.run(), mHandler is null!");
                        }
                    }
                }
            };

        }

        mRefreshListener = listener;
        mRefreshInterval = interval;

        mHandler.postDelayed(mRefreshRunnable, mRefreshInterval);
    }

}
