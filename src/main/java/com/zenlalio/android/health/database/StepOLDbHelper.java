/*
 * Keeps outline-level step records in the provider behind Health.StepOutLine.CONTENT_URI, through
 * one shared helper instance. insert writes both the outline and the base columns of a StepRecord.
 * updateToDb rewrites only the base columns of the row matching the record's steps_id, and the
 * delete methods remove rows by steps_id. Reads filter by user_id, optionally with year and month,
 * and turn each cursor row into a StepRecord via setRecordInfo. They return null rather than an
 * empty result when nothing matches, and queryAll2 returns the queryAll rows keyed by record id.
 */
package com.zenlalio.android.health.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepOLDbHelper {
    private static final String TAG = "StepOLDbHelper";
    /**
     * Created once by getInstance; the Context from that first call is kept in mContext and used
     * for every resolver call.
     */
    private static StepOLDbHelper mInstance = null;
    private Context mContext = null;
    
    private StepOLDbHelper(Context context) {
        mContext = context;
    }
    
    /**
     * Once the instance exists, the context passed to any later call is ignored.
     */
    public static StepOLDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StepOLDbHelper(context);
        }
        return mInstance;
    }
    
    /**
     * insert a new step record to db
     */
    public boolean insert(StepRecord record) {
        LogUtils.d(TAG, "addRecordToDb()");
        boolean bInsert = false;
        if (record == null) {
            LogUtils.d(TAG, "addRecordToDb, param is null");
        } else {
            // content to insert
            ContentValues info = new ContentValues();
            // Outline and base fields go into the same ContentValues so the new row gets both
            // column sets; if both write the same key, put keeps the base value because it is
            // written second.
            record.getOutLineRecordInfo(info);
            record.getBaseRecordInfo(info);
            
            // insert content
            ContentResolver resolver = mContext.getContentResolver();
            resolver.insert(Health.StepOutLine.CONTENT_URI, info);
            LogUtils.d(TAG, "addRecordToDb, insert success, " + record.getRecordId());
            // true only means record was non-null; the Uri returned by insert is not checked.
            bInsert = true;
        }
        // result
        return bInsert;
    }
    
    /**
     * update step record in db
     */
    public boolean updateToDb(StepRecord record) {
        boolean bUpdate = false;
        
        if (record == null) {
            LogUtils.d(TAG, "updateToDb, param is null");
        } else {
            ContentValues info = new ContentValues();
            // Only base fields are sent, so the outline columns written at insert time keep their
            // values.
            record.getBaseRecordInfo(info);
            
            // Every row whose steps_id equals the record id is updated; if none matches, nothing
            // changes and the method still returns true.
            String whereClause = "steps_id=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = record.getRecordId();
            ContentResolver resolver = mContext.getContentResolver();
            resolver.update(Health.StepOutLine.CONTENT_URI, info, whereClause, whereArgs);
            
            bUpdate = true;
        }
        // result
        return bUpdate;
    }
    
    /**
     * query the first record in db of user_id; step_id has to be a useful param
     */
    public StepRecord query(String user_id, String step_id){
        // step_id is only checked for null or empty. The rows are selected by user_id alone,
        // ordered by ascending _id, and the first of them is returned.
        StepRecord record = null;
        
        // if step_id is not a useful param, return.
        if(step_id == null || step_id.length() == 0){
            LogUtils.d(TAG, "step_id is not a useful param");
            return record;
        }
        
        String whereClause = "user_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = user_id;
        
        // search in db
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(Health.StepOutLine.CONTENT_URI, null, whereClause, whereArgs, "_id ASC");
        if (cursor == null) {
            LogUtils.d(TAG, "StepOLDbHelper, query base info return cursor is null");
        } else {
            record = new StepRecord();
            try {
                // if count is 0, return null
                int count = cursor.getCount();
                if (0 == count){
                    LogUtils.d(TAG, "StepOLDbHelper, query base info return cursor.getCount is 0");
                    // Zero rows gives null, matching the list queries.
                    record = null;
                // if count is not 0
                }else{
                	// if moveToFirst return true, save query result to result
                    if(cursor.moveToFirst()){
                        // Unlike the list queries, the boolean from setRecordInfo is ignored here,
                        // so a row it rejects still yields a non-null record.
                        record.setRecordInfo(cursor);
                    // if moveToFirst return false, return null
                    }else{
                    	LogUtils.d(TAG, "StepOLDbHelper, query base info return cursor.moveToFirst return false");
                    	record = null;
                    }
                }
            } catch (Exception e) {
                // The exception is logged and record keeps its value, so the StepRecord created
                // above may come back only partly filled.
                LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
        }
        return record;
    }
    
    /**
     * query all records of user_id, latest start time first
     */
    public List<StepRecord> queryAll(String user_id){
    	// Returns every row for user_id with the latest start_time first. It returns null for a
    	// null or empty user_id, a null cursor, zero rows, or a failed moveToFirst.
    	List<StepRecord> records = null;
        
        // if userId is not a useful param, return.
        if(user_id == null || user_id.length() == 0){
            LogUtils.d(TAG, "getAllStepRecord, userId is not a useful param");
            return records;
        }
        
        String whereClause = "user_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = user_id;
        
        // search in db
        ContentResolver resolver = mContext.getContentResolver();
        // Sorting is done by the provider query, so the list order is exactly the cursor order.
        Cursor cursor = resolver.query(Health.StepOutLine.CONTENT_URI, null, whereClause, whereArgs, "start_time DESC");
        if (cursor == null) {
            LogUtils.d(TAG, "getAllStepRecord, query base info return cursor is null");
        } else {
            records = new ArrayList<StepRecord>();
            boolean bcursormove = false;
            try {
                // if count is 0, return null
                int count = cursor.getCount();
                if (0 == count){
                    LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.getCount is 0");
                    records = null;
                // if count is not 0
                }else{
                    bcursormove = cursor.moveToFirst();
                    // if moveToFirst return false, return null
                    if(false == bcursormove){
                        LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.moveToFirst return false");
                        records = null;
                    }
                    // if moveToFirst return true, save query result to result which is a list
                    else{
                        StepRecord record = null;
                        bcursormove = cursor.moveToFirst();
                        while (bcursormove) {
                        	record = new StepRecord();
                            // Rows that setRecordInfo rejects are left out; an exception midway
                            // returns the records read so far after the cursor is closed.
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
    
    /**
     * Runs the same query as queryAll(String) but fills a HashMap, so iteration order does not
     * follow start_time. Rows sharing an id collapse into one entry: rows arrive newest first and
     * put overwrites, so the row kept is the one with the earliest start_time. For example, rows
     * starting at 200 and 100 leave the 100 row.
     */
    public Map<String, StepRecord> queryAll2(String user_id){
    	Map<String, StepRecord> records = null;
        
        // if userId is not a useful param, return.
        if(user_id == null || user_id.length() == 0){
            LogUtils.d(TAG, "getAllStepRecord, userId is not a useful param");
            return records;
        }
        
        String whereClause = "user_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = user_id;
        
        // search in db
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(Health.StepOutLine.CONTENT_URI, null, whereClause, whereArgs, "start_time DESC");
        if (cursor == null) {
            LogUtils.d(TAG, "getAllStepRecord, query base info return cursor is null");
        } else {
            records = new HashMap<String, StepRecord>();
            boolean bcursormove = false;
            try {
                // if count is 0, return null
                int count = cursor.getCount();
                if (0 == count){
                    LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.getCount is 0");
                    records = null;
                // if count is not 0
                }else{
                    bcursormove = cursor.moveToFirst();
                    // if moveToFirst return false, return null
                    if(false == bcursormove){
                        LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.moveToFirst return false");
                        records = null;
                    }
                    // if moveToFirst return true, save query result to result which is a map keyed by record id
                    else{
                        StepRecord record = null;
                        bcursormove = cursor.moveToFirst();
                        while (bcursormove) {
                        	record = new StepRecord();
                            if (record.setRecordInfo(cursor)) {
                            	records.put(StringUtils.getString(record.getRecordId()), record);
                            	LogUtils.d("getAllStepRecord", "st="+record.getRecordId());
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

    /**
     * Returns rows for userId, year and month in ascending _id order; a null year or month is
     * bound as the text "null" by String.valueOf.
     */
    public List<StepRecord> queryAll(String userId, String year, String month){
        List<StepRecord> records = null;
        
        // if userId is not a useful param, return.
        if(userId == null || userId.length() == 0){
            LogUtils.d(TAG, "getAllStepRecord, userId is not a useful param");
            return records;
        }
        
        String whereClause = "user_id=? AND year=? AND month=?";
        String[] whereArgs = new String[3];
        whereArgs[0] = userId;
        whereArgs[1] = String.valueOf(year);
        whereArgs[2] = String.valueOf(month);
        
        // search in db
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(Health.StepOutLine.CONTENT_URI, null, whereClause, whereArgs, "_id ASC");
        if (cursor == null) {
            LogUtils.d(TAG, "getAllStepRecord, query base info return cursor is null");
        } else {
            records = new ArrayList<StepRecord>();
            boolean bcursormove = false;
            try {
                // if count is 0, return null
                int count = cursor.getCount();
                if (0 == count){
                    LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.getCount is 0");
                    // No match gives null, so callers must null-check instead of testing for an
                    // empty list.
                    records = null;
                // if count is not 0
                }else{
                    bcursormove = cursor.moveToFirst();
                    // if moveToFirst return false, return null
                    if(false == bcursormove){
                        LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.moveToFirst return false");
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
    
    /**
     * Removes every StepOutLine row whose steps_id equals the record id, and returns true for any
     * non-null record whether or not a row existed.
     */
    public boolean deleteRecord(StepRecord record) {
        boolean bDelete = false;
        
        if (record == null) {
            LogUtils.d(TAG, "deleteRecord, param is null");
        } else {
            ContentValues info = new ContentValues();
            record.getBaseRecordInfo(info);
            
            String whereClause = "steps_id=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = record.getRecordId();
            ContentResolver resolver = mContext.getContentResolver();
            resolver.delete(Health.StepOutLine.CONTENT_URI, whereClause, whereArgs);
            
            bDelete = true;
        }
        // result
        return bDelete;
    }
    
    /**
     * Issues one delete per element in list order. An empty list deletes nothing and returns true,
     * a null element throws NullPointerException, and rows deleted before a failure stay deleted.
     */
    public boolean deleteRecord(List<StepRecord> record) {
        boolean bDelete = false;
        
        if (record == null) {
            LogUtils.d(TAG, "deleteRecord, param is null");
        } else {
        	for (int i=0; i<record.size(); i++) {
	            String whereClause = "steps_id=?";
	            String[] whereArgs = new String[1];
	            whereArgs[0] = record.get(i).getRecordId();
	            ContentResolver resolver = mContext.getContentResolver();
	            resolver.delete(Health.StepOutLine.CONTENT_URI, whereClause, whereArgs);
        	}
            
            bDelete = true;
        }
        // result
        return bDelete;
    }
}
