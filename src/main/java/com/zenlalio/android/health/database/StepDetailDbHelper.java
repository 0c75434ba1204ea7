/*
 * Writes step detail rows and reads step rows back through the app's ContentResolver, using one
 * shared helper instance. The insert methods let StepRecord fill a ContentValues with its detail
 * columns and pass it to Health.StepDetail.CONTENT_URI. The query methods bind a parameterized
 * where clause, walk the returned Cursor, and let each new StepRecord fill itself from the current
 * row. The step-id lookup reads the StepDetail URI, while the user/year/month lookup reads the
 * StepOutLine URI. Both return null rather than an empty list when nothing matches or no cursor
 * comes back.
 */
package com.zenlalio.android.health.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class StepDetailDbHelper {
    private static final String TAG = "StepDetailDbHelper";
    /**
     * Holds the single instance created by the first getInstance call; mContext below is the
     * Context that first call passed.
     */
    private static StepDetailDbHelper mInstance = null;
    private Context mContext = null;
    
    private StepDetailDbHelper(Context context) {
        mContext = context;
    }
    
    /**
     * Creates the instance lazily; once it exists, the context argument of any later call is
     * dropped and the first Context stays in use.
     */
    public static StepDetailDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StepDetailDbHelper(context);
        }
        return mInstance;
    }
    
    /**
     * Returns true whenever record is non-null; the Uri that insert returns is not inspected, so
     * the result does not tell whether a row was written.
     */
    public boolean insert(StepRecord record) {
        boolean bInsert = false;
        if (record == null) {
            LogUtils.i(TAG, "addRecordToDb, insert detail, param is null");
        } else {
        	LogUtils.i(TAG, "addRecordToDb(), insert detail, record=" + record.getRecordId());
            // content to insert
            ContentValues info = new ContentValues();
            // StepRecord copies its own detail fields into info, so which columns are set is
            // decided by StepRecord, not here.
            record.getDetailRecordInfo(info);
            
            // insert content
            ContentResolver resolver = mContext.getContentResolver();
            resolver.insert(Health.StepDetail.CONTENT_URI, info);
            
            bInsert = true;
        }
        // result
        return bInsert;
    }
    
    /**
     * Issues one separate insert per element in list order rather than a single batch, so an
     * exception partway leaves the earlier rows written. An empty list writes nothing but still
     * returns true, and a null element throws NullPointerException.
     */
    public boolean insert(ArrayList<StepRecord> records) {
        boolean bInsert = false;
        if (records == null) {
            LogUtils.i(TAG, "addRecordToDb, insert detail, param is null");
        } else {
        	LogUtils.i(TAG, "addRecordToDb(), insert details, len=" + records.size());
        	for (int i=0; i<records.size(); i++) {
                // content to insert
                ContentValues info = new ContentValues();
                records.get(i).getDetailRecordInfo(info);
                
                // insert content
                ContentResolver resolver = mContext.getContentResolver();
                resolver.insert(Health.StepDetail.CONTENT_URI, info);
        	}
            
            bInsert = true;
        }
        // result
        return bInsert;
    }
    
    /**
     * Returns the rows whose steps_id equals step_id, lowest _id first. It returns null for a null
     * or empty id, a null cursor, zero matching rows, or a failed move to the first row.
     */
    public ArrayList<StepRecord> query(String step_id){
        ArrayList<StepRecord> records = null;
        
        // if step_id is not a useful param, return.
        if(step_id == null || step_id.length() == 0){
            LogUtils.d(TAG, "StepDetailDbHelper, userId is not a useful param");
            return records;
        }
        
        // The id is bound through whereArgs rather than concatenated into the clause, so its text
        // cannot change the SQL.
        String whereClause = "steps_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = step_id;
        
        // search in db
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(Health.StepDetail.CONTENT_URI, null, whereClause, whereArgs, "_id ASC");
        if (cursor == null) {
            LogUtils.d(TAG, "StepDetailDbHelper, query base info return cursor is null");
        } else {
            records = new ArrayList<StepRecord>();
            boolean bcursormove = false;
            try {
                // if count is 0, return null
                int count = cursor.getCount();
                if (0 == count){
                    LogUtils.d(TAG, "StepDetailDbHelper, query base info return cursor.getCount is 0");
                    // Callers get null, not an empty list, when nothing matches; an empty list
                    // comes back only when setRecordInfo rejects every row.
                    records = null;
                // if count is not 0
                }else{
                    bcursormove = cursor.moveToFirst();
                    // if moveToFirst return false, return null
                    if(false == bcursormove){
                        LogUtils.d(TAG, "StepDetailDbHelper, query base info return cursor.moveToFirst return false");
                        records = null;
                    }
                    // if moveToFirst return true, save query result to result which is a list
                    else{
                        StepRecord record = null;
                        bcursormove = cursor.moveToFirst();
                        while (bcursormove) {
                            record = new StepRecord();
                            // Rows for which setRecordInfo returns false are skipped, so the list
                            // can be shorter than count; for example, 5 rows with one rejected
                            // give 4 records.
                            if (record.setRecordInfo(cursor)) {
                            	records.add(record);
                            }
                            bcursormove = cursor.moveToNext();
                        }
                        
                    }
                }
            } catch (Exception e) {
                // An exception while reading is logged and swallowed, and whatever records were
                // added before it are returned; the finally block still closes the cursor.
                LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
        }
        return records;
    }
    
    /**
     * Uses the same cursor handling as query, filtered on user_id, year and month against the
     * StepOutLine URI; only user_id is checked for null or empty.
     */
    public ArrayList<StepRecord> queryAll(String user_id, String year, String month){
        ArrayList<StepRecord> records = null;
        
        // if userId is not a useful param, return.
        if(user_id == null || user_id.length() == 0){
            LogUtils.d(TAG, "StepDetailDbHelper, userId is not a useful param");
            return records;
        }
        
        String whereClause = "user_id=? AND year=? AND month=?";
        String[] whereArgs = new String[3];
        whereArgs[0] = user_id;
        // String.valueOf on a String returns it unchanged, except that null becomes the text
        // "null", which is then matched literally, so a null year binds as year='null'.
        whereArgs[1] = String.valueOf(year);
        whereArgs[2] = String.valueOf(month);
        
        // search in db
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(Health.StepOutLine.CONTENT_URI, null, whereClause, whereArgs, "_id ASC");
        if (cursor == null) {
            LogUtils.d(TAG, "StepDetailDbHelper, query base info return cursor is null");
        } else {
            records = new ArrayList<StepRecord>();
            boolean bcursormove = false;
            try {
                // if count is 0, return null
                int count = cursor.getCount();
                if (0 == count){
                    LogUtils.d(TAG, "StepDetailDbHelper, query base info return cursor.getCount is 0");
                    records = null;
                // if count is not 0
                }else{
                    bcursormove = cursor.moveToFirst();
                    // if moveToFirst return false, return null
                    if(false == bcursormove){
                        LogUtils.d(TAG, "StepDetailDbHelper, query base info return cursor.moveToFirst return false");
                        records = null;
                    }
                    // if moveToFirst return true, save query result to result which is a list
                    else{
                        StepRecord record = null;
                        bcursormove = cursor.moveToFirst();
                        while (bcursormove) {
                            record = new StepRecord();
                            if (record.setRecordInfo(cursor)) {
                            	records.add(record);
                            }
                            bcursormove = cursor.moveToNext();
                        }
                        
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
        }
        return records;
    }
}
