/*
 * Keeps the signed-in user's login record, profile and step records in step with a remote service,
 * and hands ranking, profile and medal results to listeners. Local state lives in database helpers
 * and AppConfig preferences. Push methods write locally first, start a task, and clear the row's
 * sync mark in the task's listener only when resultCode is 0. startWork runs syncUserInfo at once
 * when the network is up and again each time it comes back. Pull methods URL-decode the reply,
 * treat flag "1" as failure, cache the result in a field and notify observers; registering an
 * observer replays cached data.
 */
package com.zenlalio.android.health.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.google.gson.Gson;
import com.zenlalio.android.common.ui.model.FrendDetail;
import com.zenlalio.android.common.ui.model.Medaldata;
import com.zenlalio.android.common.ui.model.RankingModel;
import com.zenlalio.android.common.ui.model.Regist;
import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.zalrelor.ZalreLorInfo;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.database.RegistLoginDbHelper;
import com.zenlalio.android.health.database.StepDetailDbHelper;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.database.StepTPHbHelper;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    private static final String TAG = "UserManager";
    /**
     * Lazily created single instance; the Context given on the first getInstance call is the one
     * kept for the object's whole life.
     */
    private static UserManager mInstance = null;
    private Context mContext = null;

    /**
     * Absolute directory for user photos; initFileDir creates only its last level, so the parent
     * directory must already exist.
     */
    private static final String PHOTO_FILE_PATH = "/data/data/com.zenlalio.android.health/image/";
    /**
     * Backs registerDataSetObserver and unregisterDataSetObserver; the package-private notify
     * methods fire it.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private RegistLoginDbHelper mRegistLoginDbHelper = null;
    private StepOLDbHelper mStepOLDbHelper = null;
    private BaseUserInfoDbHelper mBaseUserInfoDbHelper = null;
    /**
     * Read by every User lookup below, each of which treats null as an empty list.
     */
    private ArrayList<User> mUserArray = null;
    /**
     * Only its size is read here, through getNeedDeleteUserCount.
     */
    private ArrayList<User> mNeedDeletedUserArray = null;

    /**
     * Listener handed to NetworkStateReceiver by startWork; a second startWork call registers a
     * new listener and this field then holds only the newer one.
     */
    private NetworkStateReceiver.NetworkObserver mNetworkObserver = null;

    /**
     * Read once from AppContext in the constructor; getCoolInfo and getZalreLorId return this same
     * reference.
     */
    private ZalreLorInfo mCoolInfo = null;
    private FrontiaAuthorization mAuthorization = null;
    private AppContext appContext;

    /**
     * Login record the registration listeners flip to sync "0"; a later call may replace it before
     * an earlier listener runs, and the listener then acts on the newer record.
     */
    private Regist mRegist;
    /**
     * At most one registration task is tracked; each new push quits the tracked one before
     * starting its own.
     */
    private SyncRegistTask mRegistSyncTask;
    private SyncUserTask mBaseUserSyncTask;
    /**
     * Profile that the profile-push listeners mark as synced and save on success.
     */
    private BaseUserInfo mBaseUserInfo;
    /**
     * Step record the single-record upload listener marks as uploaded; syncStepRecordToServer also
     * overwrites it in its loop.
     */
    private StepRecord curOLRecord;
    private SyncStepRecordTask mStepRecordSyncTask;
    private SyncDeleteStepRecordTask mDeleteSteptTask;

    /**
     * Observers of the three ranking lists, each list cached in the field of the matching kind
     * just below.
     */
    private ArrayList<RankingObserver> mRankingObservers;
    private ArrayList<FrendDetail> mCalFriendData;
    private ArrayList<FrendDetail> mDisFriendData;
    private ArrayList<FrendDetail> mTimsFriendData;
    private ArrayList<PersonalRankingObserver> mPersonalRankingObserver;
    /**
     * Last parsed month-to-rank map, replayed to each newly registered personal ranking observer.
     */
    private Map<String, String> mPersonalRankingMap;
    private ArrayList<UserObserver> mUserObserver;

    /**
     * Not synchronized: the null check and creation rely on being called from one thread.
     */
    public static UserManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new UserManager(context);
        }
        return mInstance;
    }

    /**
     * Order matters: the directory is made and the helpers fetched before appContext is cast, and
     * the cast needs the application context to be an AppContext for mCoolInfo to be read.
     */
    private UserManager(Context context) {
        mContext = context;
        mNeedDeletedUserArray = new ArrayList<User>();

        initFileDir();
        mRegistLoginDbHelper = RegistLoginDbHelper.getInstance(mContext);
        mBaseUserInfoDbHelper = BaseUserInfoDbHelper.getInstance(mContext);
        mStepOLDbHelper = StepOLDbHelper.getInstance(mContext);
        mAuthorization = Frontia.getAuthorization();
        appContext = (AppContext) mContext.getApplicationContext();
        mCoolInfo = appContext.getmCoolInfo();

        mRankingObservers = new ArrayList<UserManager.RankingObserver>();
        mPersonalRankingObserver = new ArrayList<UserManager.PersonalRankingObserver>();
        mUserObserver = new ArrayList<UserManager.UserObserver>();
    }

    public interface RankingObserver {
        public void onRankingCalUpdate(ArrayList<FrendDetail> data);

        public void onRankingDistanceUpdate(ArrayList<FrendDetail> data);

        public void onRankingTimesUpdate(ArrayList<FrendDetail> data);
    }

    private void initFileDir() {
        File photoFileDir = new File(PHOTO_FILE_PATH);

        if (photoFileDir != null && !photoFileDir.exists()) {
            photoFileDir.mkdir();
        }
    }

    /**
     * Returns the reference cached at construction, so values AppContext assigns later show here
     * only if that same object is changed in place.
     */
    public ZalreLorInfo getCoolInfo() {
        return mCoolInfo;
    }

    /**
     * Dereferences mCoolInfo directly, so it needs a non-null info object from AppContext at
     * construction.
     */
    public String getZalreLorId() {
        return mCoolInfo.mUserID;
    }

    /**
     * Returns null when no user has this id or when User.getUserInfo reports failure; otherwise a
     * new ContentValues filled by the User.
     */
    public ContentValues getUserInfo(String userid) {
        LogUtils.d(TAG, "getUserInfo(), userid=" + userid);
        User user = getUserById(userid);
        ContentValues contentValues = null;

        if (null == user) {
        } else {
            contentValues = new ContentValues();

            if (!user.getUserInfo(contentValues)) {
                contentValues = null;
            }
        }

        return contentValues;
    }

    public int getUserCount() {
        // A null list counts as zero users.
        return mUserArray != null ? mUserArray.size() : 0;
    }

    /**
     * 据userid获取User
     * 
     * @param userid
     */
    public User getUserById(String userid) {
        // Linear scan in list order; with duplicate ids the first match wins, and a null id or a
        // null list gives null.
        if (null == mUserArray || userid == null) {
            return null;
        }

        for (int i = 0; i < mUserArray.size(); i++) {
            User user = mUserArray.get(i);

            if (userid.equals(user.getUserId())) {
                return user;
            }
        }

        return null;
    }

    /**
     * 据index获取User
     * 
     * @param index
     */
    public User getUser(int index) {
        // Out-of-range indexes, negative ones included, give null rather than an exception.
        if (null == mUserArray || index < 0 || index >= mUserArray.size()) {
            return null;
        }

        return mUserArray.get(index);
    }

    /**
     * 据index获取user id
     * 
     * @param index
     */
    public String getUserId(int index) {
        // Null when the index is out of range, or when the User stores a null id.
        String userid = null;
        User user = getUser(index);

        if (null != user) {
            userid = user.getUserId();
        }

        return userid;
    }

    /**
     * 据id获取User index
     * 
     * @param userid
     */
    public int getUserIndex(String userid) {
        // Returns -1 for a null id, a null list, or an id that is not found; with duplicates the
        // first index is returned.
        if (null == mUserArray || userid == null) {
            return -1;
        }

        int size = mUserArray.size();

        for (int i = 0; i < size; i++) {
            User user = mUserArray.get(i);

            if (userid.equals(user.getUserId())) {
                return i;
            }
        }

        return -1;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        LogUtils.d(TAG, "registerDataSetObserver()");

        // DataSetObservable throws for a null observer or one already registered; that exception
        // is logged and swallowed, so a double register is harmless.
        try {
            mDataSetObservable.registerObserver(observer);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        LogUtils.d(TAG, "unregisterDataSetObserver()");

        // Unregistering an observer that was never registered throws inside DataSetObservable; it
        // is logged and ignored.
        try {
            mDataSetObservable.unregisterObserver(observer);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    void notifyDataSetChanged() {
        LogUtils.d(TAG, "notifyDataSetChanged");
        // Calls onChanged on each registered observer.
        mDataSetObservable.notifyChanged();
    }

    void notifyDataSetInvalidated() {
        LogUtils.d(TAG, "notifyDataSetInvalidated");
        // Calls onInvalidated on each registered observer.
        mDataSetObservable.notifyInvalidated();
    }

    public void startWork() {
        LogUtils.d(TAG, "startWork(), start work now!");

        // Syncs right away only if the network is up; offline starts wait for the observer below.
        if (NetworkStateReceiver.getInstance(mContext).isNetworkAvailable()) {
            LogUtils.d(TAG, "network is available, now start network task!");
            syncUserInfo();
        } else {
            LogUtils.d(TAG, "network is not available! just update air quality view's state");
        }

        // Each change to an available network re-runs the whole syncUserInfo sequence; losing the
        // network only logs.
        mNetworkObserver = new NetworkStateReceiver.NetworkObserver() {
            @Override
            public void onNetworkStateChanged(boolean isNetworkAvailable) {
                if (isNetworkAvailable) {
                    syncUserInfo();
                } else {
                    LogUtils.d(TAG, "network state changed, newwork is unavailable, do nothing");
                }
            }
        };
        NetworkStateReceiver.getInstance(mContext).registerNetworkObserver(mNetworkObserver);
    }

    /**
     * Pushes first (login record, pending step records, queued deletions), then pulls (profile,
     * medal totals). Each step starts its own task with its own listener, and none of these calls
     * waits on another's listener.
     */
    public void syncUserInfo() {
        syncRegistToServer();
        syncStepRecordToServer();
        deleteStepRecordToServer();
        syncUserFromServer();
        syncStepModalFromServer();
    }

    /**
     * Counts users whose isNeedUpdate is true; a null list gives 0.
     */
    public int getNeedUpdateUserCount() {
        int count = 0;

        if (null != mUserArray) {
            int size = mUserArray.size();

            for (int i = 0; i < size; i++) {
                User user = mUserArray.get(i);

                if (user.isNeedUpdate()) {
                    count++;
                }
            }
        }

        return count;
    }

    public int getNeedDeleteUserCount() {
        // Size of the pending-deletion list set up in the constructor, so never null here.
        return mNeedDeletedUserArray.size();
    }

    /*
     * 从键值表中读取酷云账号信息
     */
    public void getCoolInfoFromCloud(HashMap<String, String> bundle, ZalreLorInfo zalreLorInfo) {
        // Copies the nine known keys into the given info object; a key missing from the map sets
        // that field to null, and a null map changes nothing. zalreLorInfo must be non-null when
        // the map is not.
        if (bundle != null) {
            zalreLorInfo.mUserName = bundle.get("name");
            zalreLorInfo.mUserNickName = bundle.get("cynickname");
            zalreLorInfo.mMood = bundle.get("mood");
            zalreLorInfo.mSession = bundle.get("session");
            zalreLorInfo.mServerID = bundle.get("serverid");
            zalreLorInfo.mUserID = bundle.get("userid");
            zalreLorInfo.mUserPhotoUrl = bundle.get("iconurl");
            zalreLorInfo.mBindTelNumber = bundle.get("bindTelNumber");
            zalreLorInfo.mBindTelState = bundle.get("bindTelState");
            // Logs only the key names, not the values.
            LogUtils.d(TAG, "getCoolInfo:" + bundle.keySet().toString());
        }
    }

    public void getRegistInfo(String cloudname, HashMap<String, String> bundle, Regist regist) {
        if (bundle != null) {
            // Device id falls back to the fixed string when the telephony service gives null;
            // getDeviceId is called twice, once to test and once to use.
            String strDrivceId = appContext.getTelService().getDeviceId() == null ? "999999999" : appContext.getTelService()
                    .getDeviceId();
            String strID = bundle.get("userid");
            String strKey = bundle.get("session");
            String strName = bundle.get("cynickname");
            String strHeadUrl = bundle.get("iconurl");
            long longTimes = System.currentTimeMillis();
            // Login type is the device model; that same model is used below as the key for the
            // login and profile rows.
            regist.setLoginChannel(cloudname);
            regist.setLoginId(StringUtils.getString(strID));
            regist.setLoginName(StringUtils.getString(strName));
            regist.setLoginHeadUrl(StringUtils.getString(strHeadUrl));
            regist.setLoginKey(StringUtils.getString(strKey));
            regist.setLoginMeid(strDrivceId);
            regist.setLoginTime(longTimes);
            regist.setLoginType(Build.MODEL);
            // "1" marks the record as not yet sent; the sync listeners set "0" after a successful
            // upload.
            regist.setSync("1");
        }
    }

    public void getRegistInfo(String cloudname, ZalreLorInfo zalreLorInfo, Regist regist) {
        // Same fill as the map overload but from the info fields; any null argument makes it a
        // no-op instead of a crash.
        if ((zalreLorInfo == null) || (regist == null) || (cloudname == null)) {
            return;
        }

        String strDrivceId = appContext.getTelService().getDeviceId() == null ? "999999999" : appContext.getTelService()
                .getDeviceId();
        String strID = zalreLorInfo.mUserID;
        String strKey = zalreLorInfo.mSession;
        String strName = zalreLorInfo.mUserNickName;
        String strHeadUrl = zalreLorInfo.mUserPhotoUrl;
        long longTimes = System.currentTimeMillis();
        regist.setLoginChannel(cloudname);
        regist.setLoginId(StringUtils.getString(strID));
        regist.setLoginName(StringUtils.getString(strName));
        regist.setLoginHeadUrl(StringUtils.getString(strHeadUrl));
        regist.setLoginKey(StringUtils.getString(strKey));
        regist.setLoginMeid(strDrivceId);
        regist.setLoginTime(longTimes);
        regist.setLoginType(Build.MODEL);
        regist.setSync("1");
    }

    public void updateRegistToServer(Regist regigs) {
        if (regigs == null) {
            LogUtils.d(TAG, "updateRegistToServer_regigs is null");
            return;
        } else {
            // Saved to the database before the network check, so an offline change is kept and
            // syncRegistToServer can send it later.
            mRegist = regigs;
            mRegistLoginDbHelper.updateRegistToDb(regigs);

            // Offline the method stops here with the record already saved.
            if (NetworkStateReceiver.getInstance(mContext).isNetworkAvailable()) {

                // Quits any running registration task first so only one is tracked at a time.
                if (mRegistSyncTask != null) {
                    mRegistSyncTask.quit();
                    mRegistSyncTask = null;
                }

                // Marks the row pending again and saves it, so a failed or interrupted upload
                // leaves it for syncRegistToServer.
                mRegist.setSync("1");
                mRegistLoginDbHelper.updateRegistToDb(mRegist);

                mRegistSyncTask = new SyncRegistTask();
                mRegistSyncTask.updateRegistToService(regigs, new SyncRegistTask.UpdateRegistToServiceCompleteListener() {
                    public void onUpdateRegistToServiceComplete(Object value, int resultCode) {
                        LogUtils.d(TAG, "onUpdateRegistToServiceComplete_resultCode=" + resultCode);

                        // On success the row is marked synced, then the profile row for this model
                        // gets the current session from AppConfig and is pushed through
                        // updateFirstBaseUserToServer, which acts only when getStatus() returns 0.
                        if (resultCode == 0) {
                            mRegist.setSync("0");
                            mRegistLoginDbHelper.updateRegistToDb(mRegist);

                            BaseUserInfo baseuser = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);
                            baseuser.setSession(StringUtils.getString(AppConfig.getUserInfoLocation(mContext).mSession));
                            updateFirstBaseUserToServer(mRegist.getStatus(), baseuser);
                        }
                    }
                });
            }
        }
    }

    public void syncRegistToServer() {
        // Only the row keyed by the device model is considered.
        Regist registLoginTmp = mRegistLoginDbHelper.getAllRegist(Build.MODEL);
        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        // Nothing is sent when the login preference is off, when no row exists, or when the row's
        // sync value is "0" in any letter case.
        if (isLogin) {
            if (registLoginTmp == null) {
                LogUtils.d(TAG, "syncRegistToServer_getAllRegist_error");
                return;
            } else {
                if (registLoginTmp.getSync().equalsIgnoreCase("0")) {
                    LogUtils.d(TAG, "syncRegistToServer_not_need_sync");
                    return;
                }
            }
        } else {
            return;
        }

        // Kept in mRegist so the listener marks and saves this same record on success.
        mRegist = registLoginTmp;

        if (mRegistSyncTask != null) {
            mRegistSyncTask.quit();
            mRegistSyncTask = null;
        }

        mRegistSyncTask = new SyncRegistTask();
        mRegistSyncTask.updateRegistToService(registLoginTmp, new SyncRegistTask.UpdateRegistToServiceCompleteListener() {
            public void onUpdateRegistToServiceComplete(Object value, int resultCode) {
                LogUtils.d(TAG, "onUpdateRegistToServiceComplete_resultCode=" + resultCode);

                if (resultCode == 0) {
                    mRegist.setSync("0");
                    mRegistLoginDbHelper.updateRegistToDb(mRegist);
                }
            }
        });
    }

    /**
     * Saves the profile and, when online, pushes it; any UIType other than 0 makes the call a
     * no-op. Unlike updateBaseUserToServer it does not read the login preference.
     */
    public void updateFirstBaseUserToServer(int UIType, BaseUserInfo baseuser) {
        if (baseuser == null) {
            LogUtils.d(TAG, "updateFirstBaseUserToServer user is null");
            return;
        }

        if (UIType != 0) {
            LogUtils.d(TAG, "");
            return;
        }

        LogUtils.d(TAG, "");
        mBaseUserInfo = baseuser;
        // Database write comes before the network check, so the profile is kept even offline.
        mBaseUserInfoDbHelper.updateBaseInfoToDb(baseuser);

        if (NetworkStateReceiver.getInstance(mContext).isNetworkAvailable()) {

            if (mBaseUserSyncTask != null) {
                mBaseUserSyncTask.quit();
                mBaseUserSyncTask = null;
            }

            LogUtils.d(TAG, "updateBaseUserInfoToServer_startChannel=" + mBaseUserInfo.getChannel() + "" + mBaseUserInfo.getCid());
            mBaseUserSyncTask = new SyncUserTask();
            mBaseUserSyncTask.updateBaseUserToService(baseuser, new SyncUserTask.UpdateBaseUserToServiceCompleteListener() {
                public void onUpdateBaseUserToServiceComplete(Object value, int resultCode) {
                    LogUtils.d(TAG, "UpdateBaseUserToServiceCompleteListener_resultCode=" + resultCode);

                    // resultCode 0 marks the profile synced (0) and saves it; any other code
                    // leaves the stored sync value as it was.
                    if (resultCode == 0) {
                        mBaseUserInfo.setSync(0);
                        mBaseUserInfoDbHelper.updateBaseInfoToDb(mBaseUserInfo);
                    }
                }
            });
        }
    }

    /**
     * Needs a non-null profile and the login preference on; then saves it locally and, if online,
     * replaces any running profile task with a new push.
     */
    public void updateBaseUserToServer(BaseUserInfo baseuser) {
        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        if (baseuser == null) {
            LogUtils.d(TAG, "updateBaseUserToServer is null");
            return;
        }

        if (!isLogin) {
            return;
        }

        mBaseUserInfo = baseuser;
        mBaseUserInfoDbHelper.updateBaseInfoToDb(baseuser);

        if (NetworkStateReceiver.getInstance(mContext).isNetworkAvailable()) {

            if (mBaseUserSyncTask != null) {
                mBaseUserSyncTask.quit();
                mBaseUserSyncTask = null;
            }

            LogUtils.d(TAG, "updateBaseUserInfoToServer_startChannel=" + mBaseUserInfo.getChannel() + "" + mBaseUserInfo.getCid());
            mBaseUserSyncTask = new SyncUserTask();
            mBaseUserSyncTask.updateBaseUserToService(baseuser, new SyncUserTask.UpdateBaseUserToServiceCompleteListener() {
                public void onUpdateBaseUserToServiceComplete(Object value, int resultCode) {
                    LogUtils.d(TAG, "UpdateBaseUserToServiceCompleteListener_resultCode=" + resultCode);

                    if (resultCode == 0) {
                        mBaseUserInfo.setSync(0);
                        mBaseUserInfoDbHelper.updateBaseInfoToDb(mBaseUserInfo);
                    }
                }
            });
        }
    }

    /**
     * Re-sends the stored profile for this model unless isSync() is 0; it reads neither the
     * network state nor the login preference.
     */
    public void syncBaseUserToServer() {
        BaseUserInfo baseuserTmp = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);
        if (baseuserTmp == null) {
            LogUtils.d(TAG, "syncBaseUserToServer_error");
            return;
        } else {
            if (baseuserTmp.isSync() == 0) {
                LogUtils.d(TAG, "syncBaseUserToServer_not_need_sync");
                return;
            }
        }

        if (mBaseUserSyncTask != null) {
            mBaseUserSyncTask.quit();
            mBaseUserSyncTask = null;
        }

        // Session is refreshed from AppConfig before sending, so the request carries the current
        // session rather than the stored one.
        baseuserTmp.setSession(StringUtils.getString(AppConfig.getUserInfoLocation(mContext).mSession));
        mBaseUserInfo = baseuserTmp;
        mBaseUserSyncTask = new SyncUserTask();
        mBaseUserSyncTask.updateBaseUserToService(baseuserTmp, new SyncUserTask.UpdateBaseUserToServiceCompleteListener() {
            public void onUpdateBaseUserToServiceComplete(Object value, int resultCode) {
                LogUtils.d(TAG, "UpdateBaseUserToServiceCompleteListener_resultCode=" + resultCode);

                if (resultCode == 0) {
                    mBaseUserInfo.setSync(0);
                    mBaseUserInfoDbHelper.updateBaseInfoToDb(mBaseUserInfo);
                }
            }
        });
    }

    /**
     * Login is checked before the null record; curOLRecord is set even when offline, but the push
     * starts only when online and a profile row exists.
     */
    public void updateStepRecordToServer(StepRecord record) {
        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        if (!isLogin) {
            return;
        }

        if (record == null) {
            LogUtils.d(TAG, "updateStepRecordToServer is null");
            return;
        }

        curOLRecord = record;

        if (NetworkStateReceiver.getInstance(mContext).isNetworkAvailable()) {

            BaseUserInfo baseuserTmp = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);
            if (baseuserTmp == null) {
                LogUtils.d(TAG, "syncBaseUserToServer_error");
                return;
            }

            // Quits any tracked step upload before starting this one.
            if (mStepRecordSyncTask != null) {
                mStepRecordSyncTask.quit();
                mStepRecordSyncTask = null;
            }

            ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
            ArrayList<StepRecord> mDetailitems = new ArrayList<StepRecord>();

            // Track points and detail rows are looked up by the record's id and sent together with
            // the record and the profile row.
            latLngs = StepTPHbHelper.getInstance(mContext).query(curOLRecord.getRecordId());
            mDetailitems = StepDetailDbHelper.getInstance(mContext).query(curOLRecord.getRecordId());
            mStepRecordSyncTask = new SyncStepRecordTask();
            mStepRecordSyncTask.updateStepRecordToService(baseuserTmp, curOLRecord, latLngs, mDetailitems,
                    new SyncStepRecordTask.UpdateStepRecordToServiceCompleteListener() {
                        public void onUpdateStepRecordToServiceComplete(Object value, int resultCode) {
                            LogUtils.d(TAG, "onUpdateStepRecordToService Complete_resultCode:" + resultCode);

                            // On success the listener clears the update flag on the record in
                            // curOLRecord when it runs and saves it to the step database.
                            if (resultCode == 0) {
                                curOLRecord.setUpdateFlag(false);
                                mStepOLDbHelper.updateToDb(curOLRecord);
                            }
                        }
                    });
        }
    }

    public void syncStepRecordToServer() {
        // Records and the profile are read before the login check, so that check only decides
        // whether they are sent.
        String uid = AppConfig.getUserInfoLocation(mContext).mUserID;
        List<StepRecord> mRecords = mStepOLDbHelper.queryAll(uid);

        BaseUserInfo baseuserTmp = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);

        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        if (!isLogin) {
            return;
        }

        // A null record list or a missing profile row stops the whole batch.
        if (mRecords != null && baseuserTmp != null) {

            // Every record with isNeedUpdate true gets its own task; the field keeps only the last
            // task, and no earlier one is quit.
            for (int i = 0; i < mRecords.size(); i++) {
                if (mRecords.get(i).isNeedUpdate()) {
                    final StepRecord record = mRecords.get(i);
                    curOLRecord = record;

                    ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                    ArrayList<StepRecord> mDetailitems = new ArrayList<StepRecord>();

                    latLngs = StepTPHbHelper.getInstance(mContext).query(curOLRecord.getRecordId());
                    mDetailitems = StepDetailDbHelper.getInstance(mContext).query(curOLRecord.getRecordId());
                    mStepRecordSyncTask = new SyncStepRecordTask();
                    mStepRecordSyncTask.updateStepRecordToService(baseuserTmp, curOLRecord, latLngs, mDetailitems,
                            new SyncStepRecordTask.UpdateStepRecordToServiceCompleteListener() {
                                public void onUpdateStepRecordToServiceComplete(Object value, int resultCode) {
                                    if (resultCode == 0) {
                                        // Uses the captured record, not curOLRecord, because later
                                        // loop passes overwrite the field before this listener
                                        // runs.
                                        record.setUpdateFlag(false);
                                        mStepOLDbHelper.updateToDb(record);
                                    }
                                }
                            });
                }
            }

        } else {
            LogUtils.d(TAG, "syncBaseUserToServer_error");
            return;
        }
    }

    public void deleteStepRecordToServer() {
        String uid = AppConfig.getUserInfoLocation(mContext).mUserID;
        BaseUserInfo baseuserTmp = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);

        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        if (!isLogin) {
            return;
        }

        // Pending deletions are kept as a preference map that holds a "count" entry plus ids under
        // keys step_id_0, step_id_1 and so on.
        HashMap<String, String> mRecords = (HashMap) AppConfig.getDeleteStepRecordPreference(mContext);

        // A null or empty map means nothing is queued.
        if (mRecords == null || mRecords.size() == 0) {
            LogUtils.d(TAG, "No data to delete");
            return;
        }

        // "count" is dropped so the size equals the number of id entries.
        mRecords.remove("count");
        mDeleteSteptTask = new SyncDeleteStepRecordTask();

        // Keys are rebuilt from positions: with "count" and three ids, size is 3 and keys
        // step_id_0 to step_id_2 are read; a key absent from the map leaves null in that slot.
        String[] ids = new String[mRecords.size()];

        for (int i = 0; i < mRecords.size(); i++) {
            String id = mRecords.get("step_id_" + i);
            ids[i] = id;
        }

        mDeleteSteptTask.deleteStepRecordToService(baseuserTmp, ids,
                new SyncDeleteStepRecordTask.DeleteRecordCompleteListener() {
                    public void onDeleteRecordComplete(Object value, int resultCode) {
                        // On success the whole preference is deleted, clearing every queued id at
                        // once.
                        if (resultCode == 0) {
                            AppConfig.deleteStepRecordPreference(mContext);
                        }
                    }
                });
    }

    /**
     * Drops the three cached lists, so observers registered after this get no replay until
     * updateRanking fills them again.
     */
    public void clearRanking() {
        mCalFriendData = null;
        mDisFriendData = null;
        mTimsFriendData = null;
    }

    /**
     * Adds the observer once, then replays each non-null cached list; the notify calls go to every
     * registered observer, so existing ones receive the replay too.
     */
    public void registerRankingObservers(RankingObserver observer) {
        if (mRankingObservers != null && !mRankingObservers.contains(observer)) {
            mRankingObservers.add(observer);
        }

        if (mCalFriendData != null) {
            notifyRankingCalUpdate(mCalFriendData);
        }

        if (mDisFriendData != null) {
            notifyRankingDistanceUpdate(mDisFriendData);
        }

        if (mTimsFriendData != null) {
            notifyRankingTimesUpdate(mTimsFriendData);
        }

    }

    public void unregisterRankingObservers(RankingObserver observer) {
        if (mRankingObservers != null && mRankingObservers.contains(observer)) {
            mRankingObservers.remove(observer);
        }

    }

    /*
     * 排行榜 cal
     */
    public void notifyRankingCalUpdate(ArrayList<FrendDetail> mFriendsDatas) {
        // The size is read once before the loop, and each observer gets the same list object.
        int size;

        if (null != mRankingObservers) {
            size = mRankingObservers.size();

            for (int i = 0; i < size; i++) {
                RankingObserver tmp = mRankingObservers.get(i);
                tmp.onRankingCalUpdate(mFriendsDatas);
            }
        }
    }

    /*
     * 排行榜 m
     */
    public void notifyRankingDistanceUpdate(ArrayList<FrendDetail> mFriendsDatas) {
        int size;

        if (null != mRankingObservers) {
            size = mRankingObservers.size();

            for (int i = 0; i < size; i++) {
                RankingObserver tmp = mRankingObservers.get(i);
                tmp.onRankingDistanceUpdate(mFriendsDatas);
            }
        }
    }

    /*
     * 排行榜 次数
     */
    public void notifyRankingTimesUpdate(ArrayList<FrendDetail> mFriendsDatas) {
        int size;

        if (null != mRankingObservers) {
            size = mRankingObservers.size();

            for (int i = 0; i < size; i++) {
                RankingObserver tmp = mRankingObservers.get(i);
                tmp.onRankingTimesUpdate(mFriendsDatas);
            }
        }
    }

    /**
     * Returns null for null input, a flag of "1", or an empty friendsdata array; otherwise one
     * FrendDetail per element with index set to its position.
     */
    public ArrayList<FrendDetail> parseRanking(String type, String jsonStr) {
        JSONObject jsonObj = null;
        ArrayList<FrendDetail> frendDetails = new ArrayList<FrendDetail>();
        if (jsonStr == null || type == null) {
            LogUtils.d(TAG, "parseRanking, false, jsonStr is null!");
            return null;
        }
        try {
            // The reply is URL-decoded as UTF-8 before JSON parsing.
            String decode = URLDecoder.decode(jsonStr, "UTF-8");
            jsonObj = new JSONObject(decode);
            LogUtils.d(TAG, "jsonObj==" + jsonObj.toString());
            String rtnCode = jsonObj.getString("flag");

            if (rtnCode.equalsIgnoreCase("1")) {
                LogUtils.d(TAG, "parseRanking, rtnCode is " + rtnCode);
                return null;
            } else {
                JSONArray datas = jsonObj.getJSONArray("friendsdata");

                if (datas.length() == 0) {
                    LogUtils.d(TAG, "parseRanking, data is empty! ori rtn is: " + jsonStr);
                    return null;
                }

                for (int i = 0; i < datas.length(); i++) {
                    JSONObject json = datas.getJSONObject(i);
                    FrendDetail frendDetailData = new FrendDetail();
                    frendDetailData.setIndex(i);
                    frendDetailData.setType(type);

                    // Type chooses the setter for value: "cal" goes to setCal, "m" to setM, and
                    // any other type to setCounts.
                    if (type.equals("cal")) {
                        frendDetailData.setCal(json.getString("value"));
                    } else if (type.equals("m")) {
                        frendDetailData.setM(json.getString("value"));
                    } else {
                        frendDetailData.setCounts(json.getString("value"));
                    }

                    frendDetailData.setChannel(json.getString("channel"));
                    frendDetailData.setHeadUrl(json.getString("cimage"));
                    frendDetailData.setUserName(json.getString("cname"));
                    frendDetailData.setId(json.getString("cid"));
                    frendDetails.add(frendDetailData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frendDetails;
    }

    public void updateRanking(RankingModel rank) {
        LogUtils.d(TAG, "");
        GetRankTask mRankingTsk = new GetRankTask();
        // The listener parses the reply with the request's type and stores the list in the
        // matching cache before notifying; a null parse result changes no cache and notifies
        // nobody.
        mRankingTsk.updateRankingFromService(rank, new GetRankTask.UpdateRankingFromServiceCompleteListener() {

            @Override
            public void onUpdateRankingFromServiceComplete(Object result, int resultCode) {
                try {
                    // A non-String result throws ClassCastException, which the catch below logs.
                    String sdata = (String) result;
                    ArrayList<FrendDetail> frendDetails = parseRanking(rank.getType(), sdata);

                    if (frendDetails != null) {
                        String type = rank.getType();

                        if (type.equals("cal")) {
                            mCalFriendData = frendDetails;
                            notifyRankingCalUpdate(frendDetails);
                        } else if (type.equals("m")) {
                            mDisFriendData = frendDetails;
                            notifyRankingDistanceUpdate(frendDetails);
                        } else {
                            mTimsFriendData = frendDetails;
                            notifyRankingTimesUpdate(frendDetails);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public interface PersonalRankingObserver {
        public void onPersonalRankingUpdate(Map<String, String> map);
    }

    /**
     * Adds the observer once, then sends the cached map to every registered observer; nothing is
     * sent while the map is null.
     */
    public void registerPersonalRankingObservers(PersonalRankingObserver observer) {
        if (mPersonalRankingObserver != null && !mPersonalRankingObserver.contains(observer)) {
            mPersonalRankingObserver.add(observer);
        }

        notifyPeraonalRankingUpdate(mPersonalRankingMap);
    }

    /**
     * Overload of the ranking unregister method, picked by the observer type.
     */
    public void unregisterRankingObservers(PersonalRankingObserver observer) {
        if (mPersonalRankingObserver != null && mPersonalRankingObserver.contains(observer)) {
            mPersonalRankingObserver.remove(observer);
        }
    }

    public void notifyPeraonalRankingUpdate(Map<String, String> map) {
        // A null map is never delivered to observers.
        if (null != map && null != mPersonalRankingObserver) {
            int size = mPersonalRankingObserver.size();

            for (int i = 0; i < size; i++) {
                PersonalRankingObserver tmp = mPersonalRankingObserver.get(i);
                tmp.onPersonalRankingUpdate(map);
            }
        }
    }

    /**
     * A null request is ignored; otherwise the reply replaces the cached map and is broadcast.
     */
    public void updatePersonalRanking(RankingModel rank) {
        if (rank == null) {
            return;
        }
        GetPersonalRankTask mRankingTsk = new GetPersonalRankTask();
        mRankingTsk.updatePersonalRankingFromService(rank,
                new GetPersonalRankTask.UpdatePersonalRankingFromServiceCompleteListener() {

                    @Override
                    public void onUpdatePersonalRankingFromServiceComplete(Object result, int resultCode) {
                        try {
                            String sdata = (String) result;

                            // The cache is overwritten even when parsing gives null, so a failed
                            // reply clears the cached map and the notify call then sends nothing.
                            mPersonalRankingMap = parsePersonalRanking(sdata);
                            notifyPeraonalRankingUpdate(mPersonalRankingMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Builds a month-to-rank map from personaldata; a month that appears twice keeps the later
     * rank. Null input, flag "1" or an empty array give null.
     */
    public Map<String, String> parsePersonalRanking(String jsonStr) {
        JSONObject jsonObj = null;
        // Local map that only shares its name with the field; the field is not touched here.
        Map<String, String> mCalFriendData = new HashMap<String, String>();

        if (jsonStr == null) {
            LogUtils.d(TAG, "parsePersonalRanking, false, jsonStr is null!");
            return null;
        }

        try {
            String decode = URLDecoder.decode(jsonStr, "UTF-8");
            jsonObj = new JSONObject(decode);
            LogUtils.d(TAG, "parsePersonalRanking, json = " + jsonObj.toString());
            String rtnCode = jsonObj.getString("flag");

            if (rtnCode.equalsIgnoreCase("1")) {
                LogUtils.d(TAG, "parsePersonalRanking, rtnCode is " + rtnCode);
                return null;
            } else {
                JSONArray datas = jsonObj.getJSONArray("personaldata");

                if (datas.length() == 0) {
                    LogUtils.d(TAG, "personaldata, data is empty! ori rtn is: " + jsonStr);
                    return null;
                }

                LogUtils.d(TAG, "parsePersonalRanking, \ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");

                for (int i = 0; i < datas.length(); i++) {
                    JSONObject json = datas.getJSONObject(i);
                    String month = json.getString("month");
                    String rank = json.getString("rank");
                    mCalFriendData.put(month, rank);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mCalFriendData;
    }

    public interface UserObserver {
        public void onUserUpdate();
    }

    public void registerUserObservers(UserObserver observer) {
        if (mUserObserver != null && !mUserObserver.contains(observer)) {
            mUserObserver.add(observer);
        }

        notifyUserUpdate();
    }

    public void unregisterUserObservers(UserObserver observer) {
        if (mUserObserver != null && mUserObserver.contains(observer)) {
            mUserObserver.remove(observer);
        }
    }

    public void notifyUserUpdate() {
        if (null != mUserObserver) {
            int size = mUserObserver.size();

            for (int i = 0; i < size; i++) {
                UserObserver tmp = mUserObserver.get(i);
                tmp.onUserUpdate();
            }
        }
    }

    /**
     * Fills a new profile from birthday, sex, stature, weight and steptarget; null input or flag
     * "1" gives null.
     */
    public BaseUserInfo parseUser(String jsonStr) {
        JSONObject jsonObj = null;
        BaseUserInfo base = new BaseUserInfo();

        if (jsonStr == null) {
            LogUtils.d(TAG, "parseUser, false, jsonStr is null!");
            return null;
        }

        try {
            // Decoded as UTF-8 before parsing, like the other replies.
            jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
            jsonObj = new JSONObject(jsonStr);
            LogUtils.d(TAG, "\ufffd\ufffd\ufffd\ufffd\u036c\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\u03e2decode=" + jsonStr);
            String rtnCode = jsonObj.getString("flag");

            if (rtnCode.equalsIgnoreCase("1")) {
                Log.d("andy", "parseUser, rtnCode is " + rtnCode);
                return null;
            } else {

                String birthday = jsonObj.getString("birthday");
                String sex = jsonObj.getString("sex");
                String stature = jsonObj.getString("stature");
                String weight = jsonObj.getString("weight");
                String steptarget = jsonObj.getString("steptarget");

                // All five values are read before any is set, so a missing key leaves the object
                // empty; a non-numeric sex or steptarget throws NumberFormatException after
                // earlier fields are set.
                base.setBirthday(birthday);
                base.setSex(Integer.parseInt(sex));
                base.setStature(stature);
                base.setWeight(weight);
                base.setStepTarget(Integer.parseInt(steptarget));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return base;
    }

    /**
     * Needs the login preference on and a non-null user; then fetches the server profile.
     */
    public void updateUserFromServer(BaseUserInfo user) {
        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        if (!isLogin) {
            return;
        }

        if (user == null) {
            LogUtils.d(TAG, "updateUserFromServer user is null");
            return;
        }

        GetUserTask mGetUserTask = new GetUserTask();
        mGetUserTask.updateUserFromService(user, new GetUserTask.UpdateUserFromServiceCompleteListener() {

            @Override
            public void onUpdateUserFromServiceComplete(Object result, int resultCode) {
                try {
                    String sdata = (String) result;

                    // A non-null profile is written to AppConfig; observers are notified and the
                    // fetch flag is cleared whether or not parsing succeeded.
                    BaseUserInfo base = parseUser(sdata);

                    if (base != null) {
                        AppConfig.setUserBaseInfo(mContext, base.getWeight(), base.getBirthday(), base.getStature(), base.getSex());
                    }

                    notifyUserUpdate();

                    AppConfig.setUserFromServiceFlag(mContext, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs only when logged in, a profile row exists for this model, and AppConfig's fetch flag is
     * set; a successful listener run clears that flag so later syncs skip the fetch.
     */
    public void syncUserFromServer() {
        final BaseUserInfo user = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);
        boolean isNeedUpdate = AppConfig.getUserFromServiceFlag(mContext);

        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        if (!isLogin) {
            return;
        }

        if (user == null) {
            LogUtils.d(TAG, "updateUserFromServer user is null");
            return;
        }

        if (!isNeedUpdate) {
            LogUtils.d(TAG, "");
            return;
        }

        GetUserTask mGetUserTask = new GetUserTask();
        mGetUserTask.updateUserFromService(user, new GetUserTask.UpdateUserFromServiceCompleteListener() {

            @Override
            public void onUpdateUserFromServiceComplete(Object result, int resultCode) {
                try {
                    String sdata = (String) result;
                    BaseUserInfo base = parseUser(sdata);

                    if (base != null) {
                        AppConfig.setUserBaseInfo(mContext, base.getWeight(), base.getBirthday(), base.getStature(), base.getSex());
                    }

                    notifyUserUpdate();
                    AppConfig.setUserFromServiceFlag(mContext, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches medal totals with the stored profile after refreshing its session from AppConfig.
     */
    public void syncStepModalFromServer() {
        final BaseUserInfo user = mBaseUserInfoDbHelper.getUserInfo(Build.MODEL);
        boolean isLogin = false;
        isLogin = AppConfig.getLoginPreference(mContext);

        if (!isLogin) {
            return;
        }

        if (user == null) {
            LogUtils.d(TAG, "syncStepModalFromServer user is null");
            return;
        }

        user.setSession(StringUtils.getString(AppConfig.getUserInfoLocation(mContext).mSession));

        LogUtils.d(TAG, "");
        GetStepMedalTask mGetStepMedalTask = new GetStepMedalTask();
        mGetStepMedalTask.updateGetStepMedalFromService(user, new GetStepMedalTask.UpdateGetStepMedalFromServiceCompleteListener() {

            @Override
            public void onUpdateGetStepMedalFromServiceComplete(Object result, int resultCode) {
                try {
                    String sdata = (String) result;

                    sdata = URLDecoder.decode(sdata, "UTF-8");
                    JSONObject jsonObj = new JSONObject(sdata);
                    String rtnCode = jsonObj.getString("flag");

                    // Any flag other than "1" is treated as success; the medaldata object is
                    // mapped by Gson onto Medaldata, and its meters and ids go to AppConfig.
                    if (!rtnCode.equalsIgnoreCase("1")) {
                        LogUtils.d(TAG, "");
                        JSONObject medalObject = jsonObj.getJSONObject("medaldata");
                        Gson mGson = new Gson();
                        Medaldata medaldata = mGson.fromJson(medalObject.toString(), Medaldata.class);
                        AppConfig.setStepDistance2(mContext, medaldata.getMeters());
                        AppConfig.setStepTimes(mContext, medaldata.getIds());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads one user's fields from a JSON object; each key has its own try block, so a missing key
     * skips only that field.
     */
    private class UserInfo {
        public String mUserId;
        public long mLastEditTimeMs;

        public int mPhotoType;
        public String mPhotoName;
        public String mPhotoUrl;

        public JSONObject mInfo;

        UserInfo(JSONObject json) {
            String value;
            mInfo = json;

            try {
                value = json.getString("user_id");

                // mUserId is still null during construction, so any non-null value is taken.
                if (null != value && !value.equals(mUserId)) {
                    mUserId = value;
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }

            try {
                value = json.getString("edit_time");

                if (null != value && !value.isEmpty()) {
                    // Only JSONException is caught, so a non-numeric edit_time or image_type
                    // throws NumberFormatException out of the constructor.
                    mLastEditTimeMs = Long.valueOf(value);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }

            try {
                value = json.getString("image_type");

                if (null != value && !value.isEmpty()) {
                    mPhotoType = Integer.valueOf(value);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }

            try {
                value = json.getString("image");
                if (null != value && !value.isEmpty()) {
                    mPhotoUrl = value;

                    // The photo name is the text after the last '/', kept only when its '.' has
                    // text both before and after it: "img/u/p.png" gives "p.png", while "img/u/p."
                    // and "img/u/.png" give no name.
                    int index = mPhotoUrl.lastIndexOf('/');

                    // A '/' at position 0 or none at all leaves mPhotoName unset while mPhotoUrl
                    // is still stored.
                    if (index > 0) {
                        value = mPhotoUrl.substring(index + 1);

                        index = value.lastIndexOf('.');

                        if (index > 0 && index < value.length() - 1) {
                            mPhotoName = value;
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
        }
    }
}
