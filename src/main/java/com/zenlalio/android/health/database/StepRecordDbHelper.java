/*
 * Reads and writes step records through the content provider at Health.StepRecord.CONTENT_URI,
 * mapping each row to and from a StepRecord with setRecordInfo and getRecordInfo. One shared
 * instance keeps the Context used for every ContentResolver call. Records are grouped by user_id
 * and identified by steps_id, and rows come back in ascending _id order, so the first row is the
 * oldest insert. Adding a record keeps a user at ten rows by first removing that user's oldest
 * row, along with its linked select records via SelectRecordDbHelper.
 */
package com.zenlalio.android.health.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

//只负责添加，删除和查询纪录
public class StepRecordDbHelper {
	private static final String TAG = "StepRecordDbHelper";
    private static final String[] STEP_PROJECTION = new String[] {"_id", 
                                                             "ap", 
                                                             "step", 
                                                             "create_time",
                                                             "deleted", 
                                                             "steps_id", 
                                                             "sync",
                                                             "start_time", 
                                                             "user_id",
                                                             "time_cost"};
    /**
     * Created on the first getInstance call and then reused, so only the first Context passed in
     * is kept and later arguments are ignored.
     */
    private static StepRecordDbHelper mInstance;
    private Context mContext;
    
    private StepRecordDbHelper(Context context) {
    	mContext = context;
    }
    
    public static StepRecordDbHelper getInstance(Context context) {
    	if (null == mInstance) {
    		mInstance = new StepRecordDbHelper(context);
    	}
    	return mInstance;
    }
    
    /**
     * 获取DB中该用户的计步纪录数
     * 
     * @return 纪录数量
     */
    public int getStepRecordCount(String coolYunId){
        // Stays 0 when the provider returns no cursor, so a failed query reads the same as a user
        // with no records.
        int count = 0;
        
        //判断coolYunId是否有效
        if(coolYunId == null || coolYunId.length() == 0){
        	LogUtils.d(TAG, "getAllUser, coolYunId is not a useful param");
            return 0;
        }
        
        String whereClause = "user_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = coolYunId;
        
        //查询数据库
        ContentResolver resolver = mContext.getContentResolver();
        // The count comes from the size of the full result set, since every column is fetched
        // (null projection) and then only counted.
        Cursor cursor = resolver.query(Health.StepRecord.CONTENT_URI, null, whereClause, whereArgs, "_id ASC");
        if (cursor == null) {
        	LogUtils.d(TAG, "getAllStepRecord, query base info return cursor is null");
        } else {
        	count = cursor.getCount();
        	cursor.close();
        }
        
        //返回结果
        return count;
    }

    /**
     * 获取DB中该用户的所有计步纪录
     * 
     * @return 计步纪录列表
     */
    public ArrayList<StepRecord> getAllStepRecord(String userId){
        // Null is returned for an empty or null id, a null cursor, zero matching rows, or a failed
        // moveToFirst; a non-null list may still be empty if every row fails to parse.
        ArrayList<StepRecord> records = null;
        
        //判断userId是否有效
        if(userId == null || userId.length() == 0){
        	LogUtils.d(TAG, "getAllStepRecord, userId is not a useful param");
            return records;
        }
        
        String whereClause = "user_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = userId;
        
        //查询数据库
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(Health.StepRecord.CONTENT_URI, null, whereClause, whereArgs, "_id ASC");
        if (cursor == null) {
        	LogUtils.d(TAG, "getAllStepRecord, query base info return cursor is null");
        } else {
        	records = new ArrayList<StepRecord>();
            boolean bcursormove = false;
            try {
            	//判断查询结果
                int count = cursor.getCount();
                //如果查询结果为空，返回null
                if (0 == count){
                	LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.getCount is 0");
                	return null;
                }
                //如果查询结果不为空，但是将记录指向结果集第一条纪录时失败，返回null
                bcursormove = cursor.moveToFirst();
                if(false == bcursormove){
                	LogUtils.d(TAG, "getAllStepRecord, query base info return cursor.moveToFirst return false");
                	return null;
                }
                //如果查询结果不为空，且记录指向结果集第一条纪录成功,将数据添加至列表
                StepRecord rTemp = null;
                // Moves back to the first row before looping, so the loop reads every row from the
                // start.
                bcursormove = cursor.moveToFirst();
                while (bcursormove) {
                	rTemp = new StepRecord();
                    // Rows that setRecordInfo rejects are skipped rather than ending the load, so
                    // the list can be shorter than the row count.
                    if (rTemp.setRecordInfo(cursor)) {
                        records.add(rTemp);
                    }
                    bcursormove = cursor.moveToNext();
                }
            } catch (Exception e) {
            	// On an exception the rows already read are kept and returned as a partial list.
            	LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
            LogUtils.d(TAG, "getAllStepRecord(" + userId + "), loaded " + records.size() + " user's info from db!");
        }
        //返回结果
        return records;
    }

    /**
     * 将计步纪录插入表中
     * 
     */
    public boolean addRecordToDb(StepRecord record){
        //判断record是否有效
    	LogUtils.d(TAG, "addRecordToDb()");
    	if (record == null) {
        	LogUtils.d(TAG, "addRecordToDb, param is null");
            return false;
        }
    	
    	// Example: a user already has 10 rows, so the count of 10 meets the limit; the oldest row
    	// is deleted and the new one inserted, leaving 10 again. Each add removes at most one row,
    	// so a user with 12 rows stays at 12.
    	if(getStepRecordCount(record.getUserId()) >= 10) {
    		deleteStepFirstRecordFromDb(record.getUserId());
    		// The toast is shown whenever the limit triggers, even if the delete found nothing to
    		// remove.
    		Toast.makeText(mContext, R.string.temporary_account_data_too_much, Toast.LENGTH_LONG).show();
    	}
        
    	// build content value
        ContentValues info = new ContentValues();
        // Fills the ContentValues from the record's own fields; the provider chooses _id.
        record.getRecordInfo(info);
        
        // insert to db
        ContentResolver resolver = mContext.getContentResolver();
        resolver.insert(Health.StepRecord.CONTENT_URI, info);
        Log.e("StepRecordDbHelper", "insert ");
        // Returns true once the insert call returns; the Uri it gives back is not checked.
        return true;
    }
    
    /**
     * 删除表中查询到的第一条纪录，因为有个限制，最多只保留10条纪录
     */
    public synchronized boolean deleteStepFirstRecordFromDb(){
    	// With no user filter, the oldest row across all users is removed.
    	return deleteStepFirstRecordFromDb(null);
    }

    /**
     * Finds the steps_id of the oldest row (lowest _id), optionally only for userId, and deletes
     * that record's select records before the step rows sharing that steps_id. It returns false
     * only when the query fails or no steps_id is found.
     */
    private synchronized boolean deleteStepFirstRecordFromDb(String userId){
    	Cursor cursor = null;
    	try {
    		cursor = mContext.getContentResolver().query(Health.StepRecord.CONTENT_URI, null,
    				userId == null ? null : "user_id=?", userId == null ? null : new String[] {userId}, "_id ASC");
    		if (cursor == null) {
    			return false;
    		}
    		String stepID = null;
    		if(cursor != null && cursor.moveToFirst()){
    			int iColumn = cursor.getColumnIndex("steps_id");
    			stepID = cursor.getString(iColumn);
    		}
    		if (stepID == null) {
    			return false;
    		}
    		// Linked select records are deleted first, keyed by the same steps_id.
    		SelectRecordDbHelper.getInstance(mContext).deleteSelectRecordFromDb(stepID);
    		cursor.close();
    		cursor = null;
    		//删除表中的纪录
    		String where = "(steps_id=?)";
    		String[] whereArgs = new String[] {stepID};
    		// Checks again that rows with this steps_id exist before deleting; every row sharing
    		// the id is removed, not only the oldest.
    		cursor = mContext.getContentResolver().query(Health.StepRecord.CONTENT_URI, null, where, whereArgs, null);
    		if (cursor != null && cursor.getCount() != 0) {
    			mContext.getContentResolver().delete(Health.StepRecord.CONTENT_URI, where, whereArgs);
    		}
    	} catch (Exception ex) {
    		Log.e(TAG, "deleteStepFirstRecordFromDb get an exception: " + ex.getMessage());
    		ex.printStackTrace();
    		// Returns true after logging the exception, the same value as a successful delete.
    		return true;
    	} finally {
    		// The cursor is nulled right after the first close, so this closes only the second
    		// query's cursor or one left open by an exception.
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return true;
    }
    
    /**
     * 更新计步纪录到数据库中
     */
    public boolean updateRecordToDb(StepRecord record){
    	LogUtils.d(TAG, "updateUserToDb()");
    	if (record == null) {
        	LogUtils.d(TAG, "updateUserToDb, param is null");
            return false;
        }
        
        // content to update
    	ContentValues info = new ContentValues();
        // Every column from getRecordInfo is written, overwriting the stored row as a whole.
        record.getRecordInfo(info);
        
        // update in db
        String whereClause = "steps_id=?";
        String[] whereArgs = new String[1];
        // Rows are matched on steps_id using the record's id, not on _id.
        whereArgs[0] = record.getRecordId();
        ContentResolver resolver = mContext.getContentResolver();
        // The number of rows changed is not checked; true is returned even when no row matches.
        resolver.update(Health.StepRecord.CONTENT_URI, info, whereClause, whereArgs);
        
        //return
        return true;
    }

    /**
     * 删除用户的所有计步纪录
     */
    public boolean deleteUserFromStepDb(String coolyunId){
    	LogUtils.d(TAG, "deleteUserFromStepDb(" + coolyunId + ")");
    	//判断userId是否有效
        if(coolyunId == null){
        	return false;
         }
        //构造删除条件
        String whereClause = "user_id=?";
        String whereArgs[] = {coolyunId};
        try{
        	//删除表中的纪录
            mContext.getContentResolver().delete(Health.StepRecord.CONTENT_URI, whereClause, whereArgs);
            return true;
        }catch(Exception e){
            Log.e(TAG, "deleteUserFromStepDb get Exception"+e.getMessage());
        }
        return false;
        
    }
    
    /**
     * 删除所有步数纪录
     */
    public boolean deleteAllStepRecordFromDb(){
    	LogUtils.d(TAG, "deleteAllStepRecordFromDb()");
    	try{
    		// Null selection deletes every row in the table for all users; select records are not
    		// touched here.
    		mContext.getContentResolver().delete(Health.StepRecord.CONTENT_URI, null, null);
            return true;
        }catch(Exception e){
            Log.e(TAG, "deleteAllStepRecordFromDb get Exception");
        }
        return false;
    }
    
    /**
     * 从DB中获取计步纪录
     * 
     * @param step_id
     *            纪录ID
     * @return 计步纪录
     */
    public StepRecord getRecordFromDb(String step_id) {
    	LogUtils.d(TAG, "getUserFromDb(" + step_id + ")");
        // The id is used as given; there is no null or empty check before the query.
        String whereClause = "steps_id=?";
        String[] whereArgs = new String[1];
        whereArgs[0] = step_id;
        StepRecord record = null;
        
        //查询数据库
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(Health.StepRecord.CONTENT_URI, null, whereClause, whereArgs, null);
        if (cursor == null) {
        	LogUtils.d(TAG, "getUserFromDb, query base info return cursor is null");
        } else {
            try {
                //从缓存中获取纪录，如果没有则new一个
                record = (StepRecord) RecordManager.getInstance(mContext).getRecordById(step_id);
                if(record == null){
                    record = new StepRecord();
                }
            	//判断查询结果
                int count = cursor.getCount();
                //如果查询结果为空，返回null
                if (0 == count){
                	LogUtils.d(TAG, "getUserFromDb, query base info return cursor.getCount is 0");
                	// Zero rows returns null even when a cached instance was found above.
                	return null;
                }
                //如果查询结果不为空，但是将记录指向结果集第一条纪录时失败，返回null
                boolean bcursormove = cursor.moveToFirst();
                if(false == bcursormove){
                	LogUtils.d(TAG, "getUserFromDb, query base info return cursor.moveToFirst is false");
                	return null;
                }
                //如果查询结果不为空，且记录指向结果集第一条纪录成功,将数据设置到纪录中
                record.setRecordInfo(cursor);
            } catch (Exception e) {
            	// After an exception the record is still returned, either unfilled or as the
            	// cached instance that was found.
            	LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
        }
        
        return record;
    }
}
