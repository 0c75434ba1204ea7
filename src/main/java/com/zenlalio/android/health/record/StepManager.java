/*
 * Routes step records into three separate database helpers and keeps new and old record values
 * plus a new-record flag in memory, all on one lazily created shared instance. Null records are
 * dropped before any insert. The new value reaches persistent config only when addNewRecord is
 * called, so setNewRecord must come first.
 */
package com.zenlalio.android.health.record;

import android.content.Context;

import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.StepDetailDbHelper;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.database.StepTPHbHelper;

public class StepManager {
    private String TAG = "StepManager";
    private static StepManager mInstance;
    
    private Context mContext;
    /**
     * This class only sets and returns this flag; nothing here derives it from newRecord or
     * oldRecord.
     */
    private boolean isNewRecord = false;
    private long newRecord = 0;
    private long oldRecord = 0;
    
    public StepManager(Context context) {
        this.mContext = context;
    }
    
    /**
     * Only the first call's Context is kept; later calls return that instance unchanged.
     */
    public static StepManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StepManager(context);
        }
        return mInstance;
    }
    
    public void addOLRecord(StepRecord record) {
        if (record == null) {
            return;
        }
        
        StepOLDbHelper.getInstance(mContext).insert(record);
    }
    public void addDBRecord(StepRecord record) {
        if (record == null) {
            return;
        }
        
        StepDetailDbHelper.getInstance(mContext).insert(record);
    }
    public void addTPRecord(StepRecord record) {
        if (record == null) {
            return;
        }
        StepTPHbHelper.getInstance(mContext).insert(record);
    }
    /**
     * Saves whatever newRecord holds at call time; if it is called before setNewRecord, it saves
     * the initial 0.
     */
    public void addNewRecord() {
        AppConfig.setStepNewRecord(mContext, newRecord);
    }
    
    public long getNewRecord() {
        return newRecord;
    }
    public void setNewRecord(long newRecord) {
        this.newRecord = newRecord;
    }
    public long getOldRecord() {
        return oldRecord;
    }
    public void setOldRecord(long oldRecord) {
        this.oldRecord = oldRecord;
    }
    public boolean isNewRecord() {
        return isNewRecord;
    }
    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

}
