/*
 * Tracks when the app's activities become visible and holds the handler for usage posts, as one
 * process-wide instance. setActivityStart records each activity name and starts a visibility clock
 * only when nothing was showing, while setActivityStop only reports whether a name was seen.
 */
package com.zenlalio.android.health.usage;

import android.content.Context;

import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UsageManager {
    private static final String TAG = "UsageManager";

    private Context mContext;
    private boolean mIsShowing = false;
    private long mShowTimeMs = 0;
    private String mCoolYunId;
    private AsyncUsageHandler mHandler;
    
    private static final String POST_PARAM_REGIST = "regist";
    private static final String POST_PARAM_COOLYUN = "coolyun_id";
    private static final String POST_PARAM_NAME = "name";
    private static final String POST_PARAM_SN = "sn";
    private static final String POST_PARAM_MEID = "meid";
    private static final String POST_PARAM_SYS_VER = "android_ver";
    private static final String POST_PARAM_APP_VER = "app_ver";
    private static final String POST_PARAM_PHONE_TYPE = "phone_type";
    
    private static final String POST_PARAM_LAST_TIME = "lasttime";
    private static final String POST_PARAM_START_TIME = "starttime";
    private static final String POST_PARAM_TIME = "time";
    private static final String POST_PARAM_DATA = "data";
    private static final String POST_PARAM_OPTINFO = "data";
    
    private static final String MODULE_NAME_APP = "app";
    
    private static UsageManager mInstance;

    private ArrayList<ModuleUsageStats> mUsageRecordArray;
    
    private HashMap<String,Boolean> mAppShowState;

    /**
     * Builds an AsyncUsageHandler, so the first getInstance call must come from a thread with a
     * Looper.
     */
    private UsageManager(Context context) {
        mContext = context;
        mHandler = new AsyncUsageHandler();
        mAppShowState = new HashMap<String,Boolean>();
        mUsageRecordArray = new ArrayList<ModuleUsageStats>();
    }
    
    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static UsageManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UsageManager(context);
        }
        return mInstance;
    }

    class ModuleUsageStats {
    	public long mStartTimeMs;
    	public long mEndTimeMs;
    }
    
    public boolean setActivityStart(String activityname)
    {
    	LogUtils.d(TAG, "setActivityStart(), name="+activityname);
    	mAppShowState.put(activityname, true);
    	
    	// Only the change from not showing to showing stamps the time: starting A at 1000 ms and
    	// then B at 1500 ms leaves mShowTimeMs at 1000.
    	if(!mIsShowing)
    	{
    		mShowTimeMs = System.currentTimeMillis();
    	}
    	
    	mIsShowing = true;
    	return true;
    }
    
    /**
     * Returns false for a name never passed to setActivityStart and true otherwise; it changes no
     * state.
     */
    public boolean setActivityStop(String activityname)
    {
    	if(!mAppShowState.containsKey(activityname))
    	{
    		return false;
    	}
    	return true;
    }
}
