/*
 * Keeps one shared in-memory list of health measurement records, per-user record counts and a
 * per-type display filter, and calls registered observers when any of these change. setRecordTypes
 * first drops listed records whose type is now off. It then queries SelectRecordDbHelper on a
 * background thread and posts MSG_FINISH_GET_DB, so that mDbHandler replaces mRecords on the
 * handler's own thread. addRecord, deleteRecord and bulkDeleteRecord edit the list and the
 * database tables, and the add and bulk paths also adjust counts through updateUserRecordCount.
 * startWork runs syncStepRecords now and again each time the network becomes available; that
 * method downloads step records, parses them on a worker thread and inserts the ones whose id is
 * not already stored.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlalio.android.common.ui.model.Details;
import com.zenlalio.android.common.ui.model.Roadmap;
import com.zenlalio.android.common.ui.model.StepsRecord;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.zalrelor.ZalreLorInfo;
import com.zenlalio.android.health.database.AlcoholRecordDbHelper;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.database.ESRecordDbHelper;
import com.zenlalio.android.health.database.SelectRecordDbHelper;
import com.zenlalio.android.health.database.StepDetailDbHelper;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.database.StepTPHbHelper;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordManager {

    /**
     * Gates the extra logging in setRecordTypes, deleteUser, deleteRecord, bulkDeleteRecord and
     * startWork; mDbHandler and syncStepRecords log without checking it.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "RecordManager";

    /**
     * Feature keys; RECORD_TYPE_NAME maps each RECORD_TYPE_* integer to one of these strings.
     */
    public static final String RECORD_FEATURE_STEPS = "steps"; // 计步

    public static final String RECORD_FEATURE_CO = "co"; // 一氧化碳测试

    public static final String RECORD_FEATURE_ALCOHOL = "alcohol"; // 酒精仪

    public static final String RECORD_FEATURE_SPO = "spo"; // 血氧仪

    public static final String RECORD_FEATURE_BODYFAT = "bodyfat"; // 体脂仪

    public static final String RECORD_FEATURE_BP = "bp"; // 血压仪

    public static final String RECORD_FEATURE_EKG = "ekg"; // 心电

    /**
     * Type codes run from 0 to 6 and serve directly as indexes into RECORD_TYPE_NAME, mAllTypes
     * and mRecordTypeFilter, so their values must stay dense and below RECORD_TYPE_COUNT.
     */
    public static final int RECORD_TYPE_CARDIOGRAPH = 0;

    public static final int RECORD_TYPE_ALCOHOL = 1;

    public static final int RECORD_TYPE_STEPS = 2;

    public static final int RECORD_TYPE_BLOOD_PRESSURE = 3;

    public static final int RECORD_TYPE_BODY_FAT = 4;

    public static final int RECORD_TYPE_EKG = 5;

    public static final int RECORD_TYPE_CO = 6;

    /**
     * Length every per-type flag array must have; setRecordTypes rejects arrays of any other
     * length.
     */
    public static final int RECORD_TYPE_COUNT = 7;

    /**
     * Ordered by type code, so index 0, RECORD_TYPE_CARDIOGRAPH, maps to the "spo" key and
     * RECORD_TYPE_NAME[RECORD_TYPE_CO] (index 6) gives "co".
     */
    public static final String[] RECORD_TYPE_NAME = {
            RECORD_FEATURE_SPO,
            RECORD_FEATURE_ALCOHOL,
            RECORD_FEATURE_STEPS,
            RECORD_FEATURE_BP,
            RECORD_FEATURE_BODYFAT,
            RECORD_FEATURE_EKG,
            RECORD_FEATURE_CO
    };

    public static final int MAX_RECORD_IN_ARRAY = 20;

    /**
     * Default per-type visibility, matching what the constructor builds for mRecordTypeFilter:
     * every type on except CO at index 6.
     */
    public static final boolean[] mAllTypes = {
            true,
            true,
            true,
            true,
            true,
            true,
            false // CO 默认不显示
    };

    /**
     * The constructor starts mDataMode in DATA_MODE_FLOW.
     */
    public static final int DATA_MODE_FLOW = 0;

    public static final int DATA_MODE_TREND = 1;

    /**
     * Local step records for the current user, keyed by record id string, loaded from
     * StepOLDbHelper.queryAll2 at the start of each sync; when it is null, every downloaded entry
     * is inserted, otherwise only unknown ids are.
     */
    private Map<String, StepRecord> mStepRecordMaps;

    /**
     * Set by syncStepRecords from AppConfig and stamped on each parsed step record and on each of
     * its detail rows.
     */
    private String userId;

    /**
     * Holds the last "stepsdata" array received from the server.
     */
    private JSONArray dataArray;

    /**
     * Posted by the setRecordTypes worker thread once the database query has filled mTempRecords.
     */
    private static final int MSG_FINISH_GET_DB = 1001;

    /**
     * Refreshed from AppConfig on each setRecordTypes call; its mUserID is passed to the
     * select-record query and becomes the owner of CO records in addRecord, so setRecordTypes must
     * have run before a CO record is added.
     */
    private ZalreLorInfo mCoolYunInfo;

    /**
     * Returned by getUsers and compared in deleteUser to choose between clearing the whole list
     * and removing a single user's records.
     */
    private String mUserId;

    private Context mContext;

    /**
     * Maps each user id to its RecordInfo counts, plus one Integer under RecordInfo.CO_COUNT_KEY
     * for the CO count shared by all users; because the values have mixed types, every read either
     * checks the key or guards the cast.
     */
    private HashMap<String, Object> mRecordInfo;

    /**
     * Passed as the user list to the select-record query; the constructor creates it empty.
     */
    private ArrayList<String> mTempUserArray;

    /**
     * Written by the worker thread in setRecordTypes and read, copied and cleared by mDbHandler;
     * it stays null until the first load, and setRecordTypes reads null as "not loaded yet".
     */
    private ArrayList<BaseRecord> mTempRecords = null;

    /**
     * One visibility flag per RECORD_TYPE_* code; getRecordTyps hands out this same array object,
     * so a caller writing to it changes the live filter.
     */
    private boolean[] mRecordTypeFilter;

    /**
     * Records shown to the user; addRecord puts new ones at index 0, while recordsSort orders them
     * oldest first.
     */
    private ArrayList<BaseRecord> mRecords;

    /**
     * Records removed by bulkDeleteRecord that were not pending upload; they are flagged deleted
     * and kept here, and only their count is exposed.
     */
    private ArrayList<BaseRecord> mNeedDeleteRecords;

    /**
     * Records still pending upload; deleteUser and bulkDeleteRecord take entries out of it.
     */
    private ArrayList<BaseRecord> mNeedUpdateRecords;

    /**
     * Listeners for list changes, called in registration order by notifyRecordChanged.
     */
    private ArrayList<RecordObserver> mRecordObservers = new ArrayList<RecordObserver>();

    private NetworkStateReceiver.NetworkObserver mNetworkObserver;

    /**
     * Created once in the constructor and reused for every server request made by syncStepRecords.
     */
    private GetStepRecordTask mGetStepRecordTask;

    /**
     * Each StepsRecord parsed from the server is appended here across syncs.
     */
    private ArrayList<StepsRecord> stepsRecords = new ArrayList<StepsRecord>();

    /**
     * Route points of the server entry being processed; cleared at the start of each entry, so an
     * insert carries only that entry's points.
     */
    private ArrayList<StepRecord> maps = new ArrayList<StepRecord>();

    /**
     * Detail rows of the server entry being processed; cleared per entry, in the same way as maps.
     */
    private ArrayList<StepRecord> details = new ArrayList<StepRecord>();

    /**
     * One StepRecord reused for every downloaded entry: its fields are overwritten for each entry
     * and then passed to StepOLDbHelper.insert.
     */
    private StepRecord stepRecord = new StepRecord();

    private int mDataMode;

    /**
     * Created lazily by getInstance.
     */
    private static RecordManager mInstance;

    /**
     * Lazy singleton: the Context passed on the first call is kept for the manager's lifetime, and
     * later arguments are ignored.
     */
    public static RecordManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RecordManager(context);
        }
        return mInstance;
    }

    /**
     * Listeners for count changes, called by notifyRecordInfoChanged.
     */
    private ArrayList<RecordInfoObserver> mRecordInfoObservers = new ArrayList<RecordInfoObserver>();

    // Replaces the displayed records with the ones loaded from the database
    private Handler mDbHandler = new Handler() {
        // The Handler is built without a Looper argument, so it binds to the looper of the thread
        // that constructed RecordManager; handleMessage runs there, not on the worker thread that
        // posted the message.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_GET_DB:
                    LogUtils.d(TAG, "MSG_FINISH_GET_DB mTempRecords" + mTempRecords);
                    // Non-empty load: mRecords ends up empty before the copy, so the size check
                    // passes on every pass, and inserting each item at index 0 reverses the query
                    // order; for example, temp [A, B, C] becomes [C, B, A].
                    if (mTempRecords != null && mTempRecords.size() != 0) {
                        int count = mTempRecords.size();
                        if (mRecords != null && mRecords.size() > 0) {
                            mRecords.clear();
                        }
                        for (int j = 0; j < count; j++) {
                            if (mRecords.size() < count) {
                                mRecords.add(0, mTempRecords.get(j));
                            }
                        }
                        // Clearing leaves mTempRecords non-null, which setRecordTypes counts as
                        // loaded; removeMessages drops any other finish message still queued.
                        mTempRecords.clear();
                        removeMessages(MSG_FINISH_GET_DB);
                        // Count observers hear first, then list observers, so a list refresh can
                        // read counts that are already current.
                        notifyRecordInfoChanged();
                        notifyRecordChanged();
                        break;
                    }
                    // A null or empty load result clears the shown list, and both observer kinds
                    // are still called.
                    if (mRecords != null && mRecords.size() > 0) {
                        mRecords.clear();
                    }
                    notifyRecordInfoChanged();
                    notifyRecordChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts with every type visible except CO, matching mAllTypes, an empty list and both pending
     * lists empty; mTempRecords is left null, so the first setRecordTypes call always queries the
     * database.
     */
    private RecordManager(Context context) {
        mContext = context;
        mRecordInfo = new HashMap<String, Object>();
        mTempUserArray = new ArrayList<String>();
        mRecordTypeFilter = new boolean[RecordManager.RECORD_TYPE_COUNT];
        for (int i = 0; i < RecordManager.RECORD_TYPE_COUNT; i++) {
            if (i == RecordManager.RECORD_TYPE_CO) {
                mRecordTypeFilter[i] = false;
            } else {
                mRecordTypeFilter[i] = true;
            }
        }
        mRecords = new ArrayList<BaseRecord>();
        mNeedDeleteRecords = new ArrayList<BaseRecord>();
        mNeedUpdateRecords = new ArrayList<BaseRecord>();
        mDataMode = DATA_MODE_FLOW;

        mGetStepRecordTask = new GetStepRecordTask();
    }

    /**
     * Per-user counts, one field per record type except CO, which is held as a single Integer
     * under CO_COUNT_KEY.
     */
    public static final class RecordInfo {
        public int mECGTestCount;

        public int mBPTestCount;

        public int mBodyfatCount;

        public int mAlcoholCount;

        public int mStepsCount;

        public int mEKGCount;

        /**
         * Key for the shared CO count in mRecordInfo; it sits in the same map as the user ids.
         */
        public static final String CO_COUNT_KEY = "CO";

        /**
         * Builds label and count pairs from RECORD_TYPE_NAME, so the cardiograph count is printed
         * under the "spo" label at index 0; CO is not included.
         */
        public String toString() {
            String info = "RecordInfo:{";
            info += RECORD_TYPE_NAME[RECORD_TYPE_CARDIOGRAPH];
            info += ":";
            info += mECGTestCount;
            info += ";";
            info += RECORD_TYPE_NAME[RECORD_TYPE_ALCOHOL];
            info += ":";
            info += mAlcoholCount;
            info += RECORD_TYPE_NAME[RECORD_TYPE_STEPS];
            info += ":";
            info += mStepsCount;
            info += RECORD_TYPE_NAME[RECORD_TYPE_BLOOD_PRESSURE];
            info += ":";
            info += mBPTestCount;
            info += ";";
            info += RECORD_TYPE_NAME[RECORD_TYPE_BODY_FAT];
            info += ":";
            info += mBodyfatCount;
            info += RECORD_TYPE_NAME[RECORD_TYPE_EKG];
            info += ":";
            info += mEKGCount;
            info += "}";
            return info;
        }
    }

    /**
     * For CO, reads the single shared Integer (0 if absent); for other types, sums that field over
     * every user's RecordInfo, so two users with 3 and 2 alcohol records give 5. A type code that
     * no case matches gives 0.
     */
    public int getRecordTestCountByType(int recordtype) {
        int count = 0;
        if (recordtype == RECORD_TYPE_CO) {
            Object obj = mRecordInfo.get(RecordInfo.CO_COUNT_KEY);
            count = obj == null ? 0 : (Integer)obj;
        } else {
            Collection<Object> allinfo = mRecordInfo.values();
            for (Object rdinfo : allinfo) {
                // The CO entry is an Integer, so its cast throws; the catch skips it and the sum
                // goes on over the remaining users.
                try {
                    RecordInfo info = (RecordInfo)rdinfo;
                    switch (recordtype) {
                        case RECORD_TYPE_ALCOHOL:
                            count += info.mAlcoholCount;
                            break;
                        case RECORD_TYPE_STEPS:
                            count += info.mStepsCount;
                            break;
                        case RECORD_TYPE_CARDIOGRAPH:
                            count += info.mECGTestCount;
                            break;
                        case RECORD_TYPE_BLOOD_PRESSURE:
                            count += info.mBPTestCount;
                            break;
                        case RECORD_TYPE_BODY_FAT:
                            count += info.mBodyfatCount;
                            break;
                        case RECORD_TYPE_EKG:
                            count += info.mEKGCount;
                            break;
                    }
                } catch (ClassCastException e) {
                    // the CO count is stored as an Integer, skip it
                }
            }
        }

        return count;
    }

    /**
     * Returns -1 when addUser was never called for this id; otherwise returns the sum of the six
     * per-user counts, with CO left out. For example, 1 ECG and 2 BP records give 3.
     */
    public int getUserRecordTestCount(String userId) {
        int count = -1;
        RecordInfo info = (RecordInfo) mRecordInfo.get(userId);
        if (info != null) {
            count = 0;
            count += info.mECGTestCount;
            count += info.mBPTestCount;
            count += info.mAlcoholCount;
            count += info.mStepsCount;
            count += info.mBodyfatCount;
            count += info.mEKGCount;
        }
        return count;
    }

    /**
     * For CO, ignores userId and returns the shared count (0 if none); for other types, returns -1
     * when the user is unknown or no case matches the type.
     */
    public int getUserRecordTestCountByType(String userId, int recordtype) {
        int count = -1;
        if (recordtype == RECORD_TYPE_CO) {
            Object obj = mRecordInfo.get(RecordInfo.CO_COUNT_KEY);
            count = obj == null ? 0 : (Integer)obj;
        } else {
            RecordInfo info = (RecordInfo) mRecordInfo.get(userId);
            if (info != null) {
                switch (recordtype) {
                    case RECORD_TYPE_ALCOHOL:
                        count = info.mAlcoholCount;
                        break;
                    case RECORD_TYPE_STEPS:
                        count = info.mStepsCount;
                        break;
                    case RECORD_TYPE_CARDIOGRAPH:
                        count = info.mECGTestCount;
                        break;
                    case RECORD_TYPE_BLOOD_PRESSURE:
                        count = info.mBPTestCount;
                        break;
                    case RECORD_TYPE_BODY_FAT:
                        count = info.mBodyfatCount;
                        break;
                    case RECORD_TYPE_EKG:
                        count = info.mEKGCount;
                        break;
                }
            }
        }
        return count;
    }

    /**
     * Adds addcnt, which is negative to subtract, clamps the result at 0 and returns the new
     * count. Example: a BP count of 1 with addcnt -3 gives -2, which is stored and returned as 0.
     * Returns 0 without changes when addcnt is 0, and -1 for an unknown user or unmatched type.
     */
    private int updateUserRecordCount(String userId, int recordtype, int addcnt) {
        int retvalue = 0;
        if (addcnt != 0) {
            // The CO path needs no user and creates the shared Integer entry on first use.
            if (recordtype == RECORD_TYPE_CO) {
                Object obj = mRecordInfo.get(RecordInfo.CO_COUNT_KEY);
                int count = obj == null ? 0 : ((Integer)obj).intValue();
                retvalue = count + addcnt;
                // Clamping stops a delete of an untracked record from driving the stored count
                // below zero.
                if (retvalue < 0) {
                    retvalue = 0;
                }
                mRecordInfo.put(RecordInfo.CO_COUNT_KEY, retvalue);
                notifyRecordInfoChanged();
            } else {
                RecordInfo info = (RecordInfo) mRecordInfo.get(userId);
                // No entry is created for an unknown user; addUser must have registered it first.
                if (info == null) {
                    retvalue = -1;
                } else {
                    retvalue = -1;
                    switch (recordtype) {
                        case RECORD_TYPE_ALCOHOL:
                            info.mAlcoholCount += addcnt;
                            if (info.mAlcoholCount < 0) {
                                info.mAlcoholCount = 0;
                            }
                            retvalue = info.mAlcoholCount;
                            break;
                        case RECORD_TYPE_STEPS:
                            info.mStepsCount += addcnt;
                            if (info.mStepsCount < 0) {
                                info.mStepsCount = 0;
                            }
                            retvalue = info.mStepsCount;
                            break;
                        case RECORD_TYPE_CARDIOGRAPH:
                            info.mECGTestCount += addcnt;
                            if (info.mECGTestCount < 0) {
                                info.mECGTestCount = 0;
                            }
                            retvalue = info.mECGTestCount;
                            break;
                        case RECORD_TYPE_BLOOD_PRESSURE:
                            info.mBPTestCount += addcnt;
                            if (info.mBPTestCount < 0) {
                                info.mBPTestCount = 0;
                            }
                            retvalue = info.mBPTestCount;
                            break;
                        case RECORD_TYPE_BODY_FAT:
                            info.mBodyfatCount += addcnt;
                            if (info.mBodyfatCount < 0) {
                                info.mBodyfatCount = 0;
                            }
                            retvalue = info.mBodyfatCount;
                            break;
                        case RECORD_TYPE_EKG:
                            info.mEKGCount += addcnt;
                            if (info.mEKGCount < 0) {
                                info.mEKGCount = 0;
                            }
                            retvalue = info.mEKGCount;
                            break;
                    }
                    // retvalue stays -1 only when no case matched, and then observers are not
                    // called.
                    if (retvalue != -1) {
                        notifyRecordInfoChanged();
                    }
                }
            }
        }

        return retvalue;
    }

    public String getUsers() {
        return mUserId;
    }

    /**
     * Accepts only an array of exactly RECORD_TYPE_COUNT flags; any other input is logged and
     * ignored, although mCoolYunInfo has already been refreshed by then.
     */
    public void setRecordTypes(final boolean[] recordtypes) {
        mCoolYunInfo = AppConfig.getUserInfoLocation(mContext);
        if (recordtypes != null && recordtypes.length == RecordManager.RECORD_TYPE_COUNT) {
            // Skips only when the filter is unchanged and a load has already happened, so the
            // first call with the default filter still queries the database.
            if (Arrays.equals(recordtypes, mRecordTypeFilter) && mTempRecords != null) {
                LogUtils.w(TAG, "setRecordTypes(), param is equre to local params!");
                return;
            }
            if (DEBUG) {
                String typename = "";
                for (int i = 0; i < RecordManager.RECORD_TYPE_COUNT; i++) {
                    if (recordtypes[i]) {
                        typename += RecordManager.RECORD_TYPE_NAME[i];
                        typename += "|";
                    }
                }
                LogUtils.d(TAG, "setRecordTypes(), type=" + typename);
            }

            // Records of now-disabled types are dropped at once, so observers see the change
            // before the reload finishes; after each removal, index-- and size-- keep the loop on
            // the element that moved into the freed slot.
            int currentCount = mRecords.size();
            if (currentCount > 0) {
                int size = mRecords.size();
                for (int index = 0; index < size; index++) {
                    BaseRecord record = mRecords.get(index);
                    int rdtype = record.getRecordType();
                    if (recordtypes[rdtype] == false) {
                        if (mRecords != null && mRecords.size() > 0) {
                            mRecords.remove(index);
                        }
                        // A record flagged for update is taken out of the list but not recycled.
                        if (!record.isNeedUpdate()) {
                            record.recycle();
                        }
                        index--;
                        size--;
                    }
                }
            }

            // Copied element by element so that the array object already handed out by
            // getRecordTyps shows the new flags.
            for (int i = 0; i < RecordManager.RECORD_TYPE_COUNT; i++) {
                mRecordTypeFilter[i] = recordtypes[i];
            }
            // Observers are called here only if the trimming actually removed something.
            if (currentCount != mRecords.size()) {
                notifyRecordChanged();
            }

            if (DEBUG) {
                LogUtils.d(TAG, "setRecordTypes: get selectrecord by type");
            }

            // The query runs off the calling thread and the result returns through mDbHandler; the
            // worker reads mRecordTypeFilter and mTempUserArray as it runs, so changes made
            // meanwhile reach the query.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mTempRecords = SelectRecordDbHelper.getInstance(mContext)
                            .getSelectTempRecord(mRecordTypeFilter,
                                    mTempUserArray, mCoolYunInfo.mUserID);
                    if (DEBUG && (mTempRecords != null)) {
                        for (int i = 0; i < mTempRecords.size(); i++) {
                            LogUtils.d(TAG, "mTempRecords[" + i + "]:" + mTempRecords);
                        }
                    }
                    mDbHandler.sendEmptyMessage(MSG_FINISH_GET_DB);
                }
            }).start();

        } else {
            LogUtils.w(TAG, "setRecordTypes(), param is null or length is not enough!");
        }
    }

    /**
     * Returns the live filter array, not a copy.
     */
    public boolean[] getRecordTyps() {
        return mRecordTypeFilter;
    }

    /**
     * Creates zeroed counts only if the id is absent, so repeated calls keep existing counts;
     * updateUserRecordCount tracks a user only after this call.
     */
    public void addUser(String userid) {
        Object obj = mRecordInfo.get(userid);
        if (obj == null) {
            RecordInfo rdinfo = new RecordInfo();
            mRecordInfo.put(userid, rdinfo);
        }
    }

    /**
     * Ignores a null or empty id. Both branches below remove the user's pending deletes and its
     * RecordInfo, so a later addUser starts again from zero.
     */
    public void deleteUser(String userId) {
        if (DEBUG) {
            LogUtils.d(TAG, "deleteUser(), userId=" + userId);
        }
        if (userId != null && !userId.isEmpty()) {
            boolean neednotify = false;
            // For the user held in mUserId, every shown record is recycled and the list cleared,
            // whoever owns each record; in this branch observers are called only if a pending
            // update was removed.
            if (mUserId != null && mUserId.equals(userId)) {
                int size = mNeedUpdateRecords.size();
                for (int index = 0; index < size; index++) {
                    BaseRecord rd = mNeedUpdateRecords.get(index);
                    // Same index-- and size-- pattern, so the element that slides into a freed
                    // slot is still checked.
                    if (userId.equals(rd.getUserId())) {
                        mNeedUpdateRecords.remove(index);
                        index--;
                        size--;
                        neednotify = true;
                    }
                }
                size = mRecords.size();
                for (int index = 0; index < size; index++) {
                    BaseRecord rd = mRecords.get(index);
                    rd.recycle();
                }
                mRecords.clear();
            } else {
                // For any other user, only records whose owner matches are removed and recycled,
                // and each removal marks the change for observers.
                int size = mRecords.size();
                for (int index = 0; index < size; index++) {
                    BaseRecord rd = mRecords.get(index);
                    String rduserid = rd.getUserId();
                    if (rduserid != null && rduserid.equals(userId)) {
                        if (mRecords != null && mRecords.size() > 0) {
                            mRecords.remove(index);
                        }
                        rd.recycle();
                        index--;
                        size--;
                        neednotify = true;
                    }
                }

                // This user's pending updates are removed without recycling and without marking a
                // change.
                size = mNeedUpdateRecords.size();
                for (int index = 0; index < size; index++) {
                    BaseRecord rd = mNeedUpdateRecords.get(index);
                    String rduserid = rd.getUserId();
                    if (rduserid != null && rduserid.equals(userId)) {
                        mNeedUpdateRecords.remove(index);
                        index--;
                        size--;
                    }
                }
            }

            // Pending deletes for this user are removed and recycled in both branches.
            int size = mNeedDeleteRecords.size();
            for (int index = 0; index < size; index++) {
                BaseRecord rd = mNeedDeleteRecords.get(index);
                String rduserid = rd.getUserId();
                if (rduserid != null && rduserid.equals(userId)) {
                    mNeedDeleteRecords.remove(index);
                    rd.recycle();
                    index--;
                    size--;
                }
            }

            mRecordInfo.remove(userId);
            if (neednotify) {
                notifyRecordChanged();
            }
        }
    }

    /**
     * Factory keyed by type code: steps get a new StepRecord, and other types come from their
     * class's obtain(). An unknown code returns null, which addRecord would then dereference.
     */
    public static BaseRecord obtain(int recordtype) {
        BaseRecord record = null;
        switch (recordtype) {
            case RECORD_TYPE_ALCOHOL:
                record = AlcoholRecord.obtain();
                break;
            case RECORD_TYPE_STEPS:
                record = new StepRecord();
                break;
            case RECORD_TYPE_CARDIOGRAPH:
                record = CardiographRecord.obtain();
                break;
            case RECORD_TYPE_BLOOD_PRESSURE:
                record = BloodPressureRecord.obtain();
                break;
            case RECORD_TYPE_BODY_FAT:
                record = BodyFatRecord.obtain();
                break;
            case RECORD_TYPE_EKG:
                record = EKGRecord.obtain();
                break;
            case RECORD_TYPE_CO:
                record = CORecord.obtain();
                break;
        }
        return record;
    }

    /**
     * @return the count of records display to user
     */
    public int getRecordCount() {
        return mRecords.size();
    }

    /**
     * Linear scan that returns the first match; null for a null or empty id or when nothing
     * matches. It calls equals on each record's own id, so every listed record needs a non-null
     * id.
     */
    public BaseRecord getRecordById(String recordid) {
        if (recordid != null && !recordid.isEmpty()) {
            int size = mRecords.size();
            for (int index = 0; index < size; index++) {
                BaseRecord record = mRecords.get(index);
                if (record != null && record.getRecordId().equals(recordid)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * @param index : zero based
     * @return the record if find a matched record, else return null
     */
    public BaseRecord getRecord(int index) {
        // Only an index at or past the end gives null, so callers must pass an index of at least
        // zero.
        return index >= mRecords.size() ? null : mRecords.get(index);
    }

    /**
     * Returns null for an index past the end or for a null entry at that position.
     */
    public String getRecordId(int index) {
        String recordId = null;
        if (index < mRecords.size()) {
            BaseRecord record = mRecords.get(index);
            if (record != null) {
                recordId = record.getRecordId();
            }
        }
        return recordId;
    }

    /**
     * Returns the position of the first match, or -1 for a null or empty id or when nothing
     * matches.
     */
    public int getRecordIndex(String recordid) {
        if (recordid != null && !recordid.isEmpty()) {
            int size = mRecords.size();
            for (int index = 0; index < size; index++) {
                BaseRecord record = mRecords.get(index);
                if (record != null
                        && record.getRecordId().equals(recordid)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Needs recordInfo, and a user id for every type but CO; otherwise nothing happens and null is
     * returned. It stamps "user_id" into the caller's ContentValues, builds the record, marks it
     * pending upload, puts it first in the list, persists it, adds one to the count and calls list
     * observers.
     */
    public BaseRecord addRecord(int recordType, String userId, ContentValues recordInfo) {
        BaseRecord record = null;

        if (recordInfo != null) {
            if ((recordType == RECORD_TYPE_CO) || (userId != null)) {
                LogUtils.d(TAG, "addRecord(), type=" + recordType + ",userid=" + userId + ",info="
                        + recordInfo.toString());

                record = obtain(recordType);
                if (recordType != RECORD_TYPE_CO) {
                    recordInfo.put("user_id", userId);
                } else {
                    // CO records are owned by mCoolYunInfo.mUserID, which setRecordTypes sets.
                    recordInfo.put("user_id", mCoolYunInfo.mUserID);
                }
                record.setRecordInfo(recordInfo);
                // The update flag is what isNeedUpdate reports, and setRecordTypes and
                // bulkDeleteRecord branch on it.
                record.setUpdateFlag(true);

                mRecords.add(0, record);
                // In this method only cardiograph and alcohol records are written to a
                // type-specific table; every type gets a select-record row.
                if (recordType == RECORD_TYPE_CARDIOGRAPH) {
                    ESRecordDbHelper.getInstance(mContext).addRecordToDb((CardiographRecord) record);
                } else if (recordType == RECORD_TYPE_ALCOHOL) {
                    AlcoholRecordDbHelper.getInstance(mContext).addRecordToDb((AlcoholRecord) record);
                }
                // The select-record row links record id, type and owner; setRecordTypes reads
                // these rows back through getSelectTempRecord.
                SelectRecord selectRecord = new SelectRecord();
                selectRecord.setRecordId(record.getRecordId());
                selectRecord.setRecordType(recordType);
                selectRecord.setUserId(record.getUserId());
                SelectRecordDbHelper.getInstance(mContext).addSelectRecordToDb(selectRecord);

                // Uses the userId argument; for CO it may be null, since the CO branch of
                // updateUserRecordCount ignores it.
                updateUserRecordCount(userId, recordType, 1);

                notifyRecordChanged();
            }
        }
        return record;
    }

    public boolean getSelectRecordByIdAndType() {
        boolean retvalue = true;

        return retvalue;
    }

    /**
     * Removes the record from the list and from the select-record table, then recycles it; unlike
     * bulkDeleteRecord, it leaves counts and the pending lists as they are. Returns true only when
     * a shown record matched.
     */
    public boolean deleteRecord(String recordid) {
        boolean retvalue = false;
        if (recordid != null && !recordid.isEmpty()) {
            if (DEBUG) {
                LogUtils.d(TAG, "deleteRecord()");
            }
            BaseRecord record = getRecordById(recordid);
            if (record != null) {
                // Taken out of the list before recycling, so the list never holds a recycled
                // object.
                mRecords.remove(record);
                SelectRecordDbHelper.getInstance(mContext).deleteSelectRecordFromDb(recordid);

                retvalue = true;
                record.recycle();
            }
            if (retvalue) {
                notifyRecordChanged();
            }
        }
        return retvalue;
    }

    /**
     * Ids not found in the list are skipped. A record not pending upload is queued in
     * mNeedDeleteRecords, flagged deleted and subtracted from its owner's count; a record still
     * pending upload is dropped from mNeedUpdateRecords and recycled. Observers are called once,
     * and only if at least one id matched.
     */
    public boolean bulkDeleteRecord(String[] recordids) {
        boolean retvalue = false;
        if (recordids != null && recordids.length != 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "bulkDeleteRecord()");
            }

            // Sized to the id count; i counts the records queued for deletion.
            BaseRecord[] delrecords = new BaseRecord[recordids.length];
            int i = 0;

            for (int index = 0; index < recordids.length; index++) {
                BaseRecord record = getRecordById(recordids[index]);
                if (record != null) {
                    mRecords.remove(record);
                    if (!record.isNeedUpdate()) {
                        mNeedDeleteRecords.add(record);
                        record.setDeletedFlag(true);
                        delrecords[i++] = record;
                        updateUserRecordCount(record.getUserId(), record.getRecordType(), -1);
                    } else {
                        mNeedUpdateRecords.remove(record);
                        record.recycle();
                    }
                    retvalue = true;
                }
            }

            if (retvalue) {
                notifyRecordChanged();
            }
        }
        return retvalue;
    }

    /**
     * onRecordChanged follows list edits; onRecordPrepareComplete is delivered by
     * notifyRecordPrepareComplete with a record count.
     */
    public interface RecordObserver {

        public void onRecordChanged();

        public void onRecordPrepareComplete(int recordCount);
    }

    /**
     * Rejects null and duplicates; returns true only when the observer was actually added.
     */
    public boolean registerRecordObserver(RecordObserver observer) {
        boolean retvalue = false;
        if (observer != null && !mRecordObservers.contains(observer)) {
            retvalue = mRecordObservers.add(observer);
        }
        return retvalue;
    }

    /**
     * Returns true only if the observer was registered.
     */
    public boolean unregisterRecordObserver(RecordObserver observer) {
        boolean retvalue = false;
        if (observer != null) {
            retvalue = mRecordObservers.remove(observer);
        }
        return retvalue;
    }

    /**
     * Calls each observer synchronously on the caller's thread, in registration order, using the
     * size read before the loop.
     */
    void notifyRecordChanged() {
        int size = mRecordObservers.size();
        for (int i = 0; i < size; i++) {
            mRecordObservers.get(i).onRecordChanged();
        }
    }

    /**
     * Passes recordCount on unchanged to each observer, in registration order.
     */
    void notifyRecordPrepareComplete(int recordCount) {
        int size = mRecordObservers.size();
        for (int i = 0; i < size; i++) {
            mRecordObservers.get(i).onRecordPrepareComplete(recordCount);
        }
    }

    /**
     * Called after each count change in updateUserRecordCount and after every database reload in
     * mDbHandler.
     */
    public interface RecordInfoObserver {
        public void onRecordInfoChanged();
    }

    /**
     * Rejects null and duplicates; true only when added.
     */
    public boolean registerRecordInfoObserver(RecordInfoObserver observer) {
        if (observer != null && !mRecordInfoObservers.contains(observer)) {
            return mRecordInfoObservers.add(observer);
        } else {
            return false;
        }
    }

    public boolean unregisterRecordInfoObserver(RecordInfoObserver observer) {
        if (observer != null) {
            return mRecordInfoObservers.remove(observer);
        } else {
            return false;
        }
    }

    /**
     * Runs synchronously on the thread that changed the counts.
     */
    private void notifyRecordInfoChanged() {
        int size = mRecordInfoObservers.size();
        for (int i = 0; i < size; i++) {
            mRecordInfoObservers.get(i).onRecordInfoChanged();
        }
    }

    /**
     * Size of the queue filled by bulkDeleteRecord and trimmed by deleteUser.
     */
    public int getNeedDeleteRecordCount() {
        return mNeedDeleteRecords.size();
    }

    public int getNeedUpdateRecordCount() {
        return mNeedUpdateRecords.size();
    }

    /**
     * Sorts mRecords in place, oldest creation time first, which is the reverse of the
     * newest-first order addRecord builds.
     */
    public void recordsSort() {
        Collections.sort(mRecords, new RecordComparator());
    }

    public class RecordComparator implements Comparator<BaseRecord> {
        /**
         * Returns -1 when the first record was created earlier and 1 otherwise, including when
         * both times are equal.
         */
        public int compare(BaseRecord file1, BaseRecord file2) {
            return file1.getCreateTimeMS() < file2.getCreateTimeMS() ? -1 : 1;
        }
    }

    /**
     * Syncs at once if the network is up, then registers an observer so that each change to
     * available starts another sync; every call builds and registers a new observer.
     */
    public void startWork() {

        if (DEBUG) {
            LogUtils.d(TAG,
                    "startWork(), start work now!");
        }

        if (NetworkStateReceiver.getInstance(mContext).isNetworkAvailable()) {
            if (DEBUG) {
                LogUtils.d(TAG, "network is available, now start network task!");
            }
            syncStepRecords();
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "network is not available! just update air quality view's state");
            }
        }

        mNetworkObserver = new NetworkStateReceiver.NetworkObserver() {

            // Only a change to available starts a sync; a change to unavailable is just logged.
            public void onNetworkStateChanged(boolean isAvailable) {
                if (isAvailable) {
                    syncStepRecords();
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "network state changed, newwork is unavailable, do nothing");
                    }
                }
            }
        };
        NetworkStateReceiver.getInstance(mContext).registerNetworkObserver(mNetworkObserver);
    }

    /**
     * Syncs only when a local user record exists for Build.MODEL and the login preference is set;
     * otherwise it returns after loading the local step map. The server reply is handled in the
     * listener below.
     */
    public void syncStepRecords() {
        LogUtils.d(TAG, "syncStepRecords, start...");

        BaseUserInfo user = BaseUserInfoDbHelper.getInstance(mContext).getUserInfo(Build.MODEL);
        Boolean isLogin = AppConfig.getLoginPreference(mContext);
        // userId is fixed here, before the request, and the worker thread later stamps it on every
        // parsed row.
        userId = AppConfig.getUserInfoLocation(mContext).mUserID;

        // Snapshot of step records already stored, taken before the request; the worker compares
        // downloaded ids against it.
        mStepRecordMaps = StepOLDbHelper.getInstance(mContext).queryAll2(userId);

        if (user != null && isLogin) {
            // The session from AppConfig is attached to the user before the request is sent.
            user.setSession(StringUtils.getString(AppConfig.getUserInfoLocation(mContext).mSession));
            mGetStepRecordTask.updateStepRecordFromService(user,
                    new GetStepRecordTask.UpdateStepRecordFromServiceCompleteListener() {

                        @Override
                        public void onUpdateStepRecordFromServiceComplete(Object value,
                                int resultCode) {
                            // Only result code 0 is parsed; any other code is logged below.
                            if (resultCode == 0) {
                                try {
                                    String data = (String) value;
                                    // The payload is URL-decoded as UTF-8 before JSON parsing, and
                                    // any decode or parse error ends up in the outer catch.
                                    data = URLDecoder.decode(data, "UTF-8");
                                    JSONObject jsonObject = new JSONObject(data);
                                    // Parsing continues only when "flag" is not "1", compared
                                    // without case; a missing flag throws JSONException, which the
                                    // outer catch handles.
                                    if (!jsonObject.getString("flag").equalsIgnoreCase("1")) {
                                        LogUtils.d(TAG,
                                                "syncStepRecords, success return step data, " + data);
                                        // Stored in the field and also kept as a final local so
                                        // the worker thread can read it.
                                        final JSONArray dataArray = jsonObject.getJSONArray("stepsdata");
                                        RecordManager.this.dataArray = dataArray;
                                        if (dataArray.length() != 0) {
                                            LogUtils.d(TAG,
                                                    "syncStepRecords, data count is "
                                                            + dataArray.length());
                                            // Parsing and database writes run off the callback
                                            // thread; the lock on RecordManager makes two sync
                                            // workers run one after the other over the shared
                                            // stepRecord, maps and details.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (RecordManager.this) {

                                                    // Reset once per batch; the update flag is set to
                                                    // false so downloaded records are not marked pending
                                                    // upload.
                                                    stepRecord.resetParams();
                                                    stepRecord.setUpdateFlag(false);

                                                    for (int i = 0; i < dataArray.length(); i++) {
                                                        // Cleared per entry, so each insert carries only
                                                        // that entry's points and details.
                                                        maps.clear();
                                                        details.clear();
                                                        try {
                                                            // Every field is read with getString, so a missing
                                                            // key throws and the catch at the end of the loop
                                                            // skips just this entry; the next one is still
                                                            // processed.
                                                            JSONObject jObject = dataArray
                                                                    .getJSONObject(i);
                                                            StepsRecord sr = new StepsRecord();
                                                            sr.setId(jObject.getString("id"));
                                                            sr.setStarttime(jObject
                                                                    .getString("starttime"));
                                                            sr.setDuration(jObject
                                                                    .getString("duration"));
                                                            sr.setTarget(jObject
                                                                    .getString("target"));
                                                            sr.setType(jObject.getString("type"));
                                                            sr.setSteps(jObject.getString("steps"));
                                                            sr.setMeters(jObject
                                                                    .getString("meters"));
                                                            sr.setCal(jObject.getString("cal"));
                                                            sr.setDevice(jObject
                                                                    .getString("device"));
                                                            sr.setAltitude(jObject
                                                                    .getString("altitude"));
                                                            sr.setRoadmap(jObject
                                                                    .getString("roadmap"));
                                                            sr.setDetails(jObject
                                                                    .getString("details"));

                                                            String recordId, starttime, duration, target, type, steps, meters, calorie, altitude, mUserId;
                                                            recordId = sr.getId();
                                                            starttime = sr.getStarttime();
                                                            duration = sr.getDuration();
                                                            target = sr.getTarget();
                                                            type = sr.getType();
                                                            steps = sr.getSteps();
                                                            meters = sr.getMeters();
                                                            calorie = sr.getCal();
                                                            altitude = sr.getAltitude();
                                                            mUserId = userId;

                                                            // Numeric fields arrive as strings; a
                                                            // NumberFormatException also skips the entry before
                                                            // anything is inserted.
                                                            stepRecord.setmRecordId(recordId);
                                                            stepRecord.setUserId(mUserId);
                                                            stepRecord.setStepType(Integer
                                                                    .parseInt(type));
                                                            stepRecord.setStartTime(Long
                                                                    .parseLong(starttime));
                                                            stepRecord.setTimeCost(Integer
                                                                    .parseInt(duration));
                                                            // End time is not read from the server: it is start
                                                            // time plus DateUtils.get2Minutes of the duration.
                                                            stepRecord.setEndTime(Long
                                                                    .parseLong(starttime)
                                                                    + DateUtils.get2Minutes(Integer
                                                                            .parseInt(duration)));
                                                            stepRecord.setTargetPercent(Integer
                                                                    .parseInt(target));
                                                            stepRecord.setMkilometer(Float
                                                                    .parseFloat(meters));
                                                            stepRecord.setCalorie(Float
                                                                    .parseFloat(calorie));
                                                            stepRecord.setmAltitude(Double
                                                                    .parseDouble(altitude));

                                                            // Appended before the roadmap and details are
                                                            // parsed, so an entry that fails later in the loop
                                                            // is still in stepsRecords.
                                                            stepsRecords.add(sr);

                                                            Gson gson = new Gson();
                                                            Gson gson1 = new Gson();
                                                            // roadmap and details are JSON strings nested inside
                                                            // the entry and are parsed by Gson into lists; a
                                                            // null result is skipped by the checks below.
                                                            List<Roadmap> roadmaps = gson
                                                                    .fromJson(
                                                                            sr.getRoadmap(),
                                                                            new TypeToken<List<Roadmap>>() {
                                                                            }
                                                                                    .getType());
                                                            List<Details> detailses = gson1
                                                                    .fromJson(
                                                                            sr.getDetails(),
                                                                            new TypeToken<List<Details>>() {
                                                                            }
                                                                                    .getType());
                                                            if (roadmaps != null) {
                                                                for (int j = 0; j < roadmaps
                                                                        .size(); j++) {
                                                                    // Each route point becomes a StepRecord that carries
                                                                    // the parent entry id, with latitude from getLa and
                                                                    // longitude from getLo.
                                                                    StepRecord sr1 = new StepRecord();
                                                                    sr1.setmRecordId(sr.getId());
                                                                    sr1.setmLatitude(Double
                                                                            .parseDouble(roadmaps
                                                                                    .get(j).getLa()));
                                                                    sr1.setmLongitude(Double
                                                                            .parseDouble(roadmaps
                                                                                    .get(j).getLo()));
                                                                    maps.add(sr1);
                                                                }
                                                            }
                                                            if (detailses != null) {
                                                                for (int k = 0; k < detailses
                                                                        .size(); k++) {
                                                                    // Each detail becomes a StepRecord that carries the
                                                                    // parent id and userId, with start and end times
                                                                    // taken from getUt and getTt.
                                                                    StepRecord sr2 = new StepRecord();
                                                                    sr2
                                                                            .setmRecordId(sr
                                                                                    .getId());
                                                                    sr2.setUserId(userId);
                                                                    sr2.setmKmStartTime(Long
                                                                            .parseLong(detailses
                                                                                    .get(k).getUt()));
                                                                    sr2.setmKmEndTime(Long
                                                                            .parseLong(detailses
                                                                                    .get(k).getTt()));
                                                                    details.add(sr2);
                                                                }
                                                            }

                                                            // Without a local map, the entry and its points and
                                                            // details are inserted into all three tables.
                                                            if (mStepRecordMaps == null) {
                                                                LogUtils.d(TAG, "syncStepRecords,record insert db,id="
                                                                        + stepRecord.getRecordId());

                                                                StepOLDbHelper
                                                                        .getInstance(
                                                                                mContext)
                                                                        .insert(stepRecord);

                                                                StepTPHbHelper
                                                                        .getInstance(
                                                                                mContext)
                                                                        .insert(maps);

                                                                StepDetailDbHelper
                                                                        .getInstance(
                                                                                mContext)
                                                                        .insert(details);
                                                            } else {
                                                                // With a map, an entry whose id is already a key is
                                                                // skipped entirely and not updated; for example, if
                                                                // the map holds "17", entry 17 is skipped while
                                                                // entry 18 is inserted.
                                                                StepRecord savedRecord = mStepRecordMaps
                                                                        .get(StringUtils.getString(stepRecord
                                                                                .getRecordId()));
                                                                if (savedRecord == null) {

                                                                    LogUtils.d(TAG, "syncStepRecords,record insert db,id="
                                                                            + stepRecord
                                                                                    .getRecordId());

                                                                    StepOLDbHelper
                                                                            .getInstance(
                                                                                    mContext)
                                                                            .insert(stepRecord);
                                                                    StepTPHbHelper
                                                                            .getInstance(
                                                                                    mContext)
                                                                            .insert(maps);

                                                                    StepDetailDbHelper
                                                                            .getInstance(
                                                                                    mContext)
                                                                            .insert(details);
                                                                }
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }

                                                    }
                                                }
                                            }).start();

                                        }
                                    }
                                } catch (Exception e) {
                                    // An error while decoding or parsing the whole response is
                                    // printed; nothing is stored and no retry is made.
                                    e.printStackTrace();
                                }

                            } else {
                                // A non-zero result code is only logged.
                                LogUtils.e(TAG, "syncStepRecords() return resultCode=" + resultCode);
                            }
                        }
                    });
        }
    }
}
