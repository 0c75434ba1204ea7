/*
 * Stores and loads CardiographRecord objects through the content provider at
 * Health.ESRecord.CONTENT_URI, using one shared instance holding the first Context it receives.
 * Per-user queries filter on user_id and sort by _id ascending, so the lowest _id is the first
 * row. Individual records are matched by their spo_id column. addRecordToDb keeps a user near ten
 * rows: when the user already has ten or more, it first calls deleteESFirstRecordFromDb, which
 * also removes that record's rows through SelectRecordDbHelper, and then inserts. Cursor rows are
 * converted with setRecordInfo, and records are written back with getRecordInfo.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.CardiographRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class ESRecordDbHelper {
    private static final String TAG = "ESRecordDbHelper";

    /**
     * Created on the first getInstance call and reused afterwards; its mContext serves every
     * provider call.
     */
    private static ESRecordDbHelper mInstance;
    private Context mContext;

    // for ES
    private static final String[] ES_PROJECTION = new String[] {
            "_id", "create_time",
            "deleted", "spo_id",
            "sync", "user_id",
            "hr_value", "pr_value",
            "spo_value"
    };

    private ESRecordDbHelper(Context context) {
        mContext = context;
    }

    /**
     * The context argument matters only on the first call; later calls get the same instance bound
     * to the original Context.
     */
    public static ESRecordDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ESRecordDbHelper(context);
        }
        return mInstance;
    }

    /**
     * Number of ES rows for the user. It is 0 for a null or empty userId and also when the
     * provider returns a null cursor.
     */
    public int getESRecordCount(String userId) {
        int mResultInt = 0;
        Cursor ESCursor = null;
        if (userId == null || userId.length() == 0) {
            LogUtils.d(TAG, "getAllUser, coolYunId is not a useful param");
            return mResultInt;
        }
        String ESId = "user_id=?";
        String ESIdValues[] = new String[] {
            userId
        };
        ESCursor = mContext.getContentResolver().query(Health.ESRecord.CONTENT_URI,
                null, ESId, ESIdValues, "_id ASC");
        if (ESCursor == null) {
            LogUtils.d(TAG,
                    "getAllESRecord, query base info return cursor is null");
            return mResultInt;
        }
        mResultInt = ESCursor.getCount();
        ESCursor.close();
        return mResultInt;
    }

    /**
     * Builds the list in _id order. It returns null instead of an empty list for a bad userId, a
     * null cursor, a count of 0, or a failed moveToFirst. The returns inside the try still close
     * the cursor through the finally block.
     */
    public ArrayList<CardiographRecord> getAllESRecord(String userId) {
        boolean bcursormove = false;
        ArrayList<CardiographRecord> mResultArrayList = null;
        Cursor ESCursor = null;
        if (userId == null || userId.length() == 0) {
            LogUtils.d(TAG, "getAllESRecord, userId is not a useful param");
            return null;
        }
        String ESId = "user_id=?";
        String[] ESIdValues = new String[] {
            userId
        };
        ESCursor = mContext.getContentResolver().query(Health.ESRecord.CONTENT_URI,
                null, ESId, ESIdValues, "_id ASC");
        if (ESCursor == null) {
            LogUtils.d(TAG,
                    "getAllESRecord, query base info return cursor is null");
        } else {
            ArrayList<CardiographRecord> tempInfoes = new ArrayList<CardiographRecord>();
            try {
                int amount = ESCursor.getCount();
                if (amount == 0) {
                    LogUtils.d(TAG,
                            "getAllESRecord, query base info return cursor.getCount is 0");
                    return mResultArrayList;
                }
                bcursormove = ESCursor.moveToFirst();
                if (!bcursormove) {
                    LogUtils.d(
                            TAG,
                            "getAllESRecord, query base info return cursor.moveToFirst return false");
                    return mResultArrayList;
                }

                // A new CardiographRecord is obtained for every row, and only rows whose
                // setRecordInfo returns true are added. Example: with four rows and one rejected,
                // the list holds three.
                bcursormove = ESCursor.moveToFirst();
                while (bcursormove) {
                    CardiographRecord mCardiographRecord = CardiographRecord.obtain();
                    if (mCardiographRecord.setRecordInfo(ESCursor))
                        tempInfoes.add(mCardiographRecord);
                    bcursormove = ESCursor.moveToNext();
                }

            } catch (Exception e) {
                LogUtils.e(TAG, e);
            } finally {
                ESCursor.close();
            }
            // If an exception ends the loop early, the partial list collected so far is what the
            // caller gets.
            mResultArrayList = tempInfoes;

            LogUtils.d(TAG, "getAllESRecord(" + userId + "), loaded "
                    + tempInfoes.size() + " user's info from db!");
        }

        return mResultArrayList;
    }

    /**
     * Returns true for any non-null record; the result of the insert is not checked.
     */
    public boolean addRecordToDb(CardiographRecord ESRecord) {
        LogUtils.d(TAG, "addRecordToDb()");
        boolean bresult = true;
        if (ESRecord == null) {
            LogUtils.d(TAG, "addRecordToDb, param is null");
            bresult = false;
        } else {
            int recordCount = getESRecordCount(ESRecord.getUserId());
            // The user's count is taken before inserting. Example: at 10 rows one row is deleted
            // (9), the insert brings it back to 10, and the toast is shown. At 12 rows only one
            // row is deleted, so the user ends with 12.
            if (recordCount >= 10) {
                deleteESFirstRecordFromDb(ESRecord.getUserId());
                Toast.makeText(mContext,
                        R.string.temporary_account_data_too_much,
                        Toast.LENGTH_LONG).show();
            }
            ContentValues values = new ContentValues();
            ESRecord.getRecordInfo(values);
            mContext.getContentResolver()
                    .insert(Health.ESRecord.CONTENT_URI, values);
            LogUtils.d(TAG, "insert!");
        }
        return bresult;
    }

    /**
     * Writes all values from getRecordInfo to rows whose spo_id matches getRecordId(). It returns
     * true whenever the record is non-null, even if no row was updated.
     */
    public boolean updateRecordToDb(CardiographRecord ESRecord) {
        LogUtils.d(TAG, "updateUserToDb()");
        boolean bresult = false;
        if (ESRecord == null) {
            LogUtils.d(TAG, "updateUserToDb, param is null");
        } else {
            ContentValues values = new ContentValues();
            ESRecord.getRecordInfo(values);
            String whereClause = "spo_id=?";
            String[] updateValues = new String[] {
                ESRecord.getRecordId()
            };
            mContext.getContentResolver().update(Health.ESRecord.CONTENT_URI,
                    values, whereClause, updateValues);
            bresult = true;
        }
        return bresult;
    }

    /**
     * Deletes the first record returned by the provider, together with its
     * rows in the select-record table.
     */
    public synchronized boolean deleteESFirstRecordFromDb() {
        return deleteESFirstRecordFromDb(null);
    }

    /**
     * A null userId makes the lookup cover all users' rows, which is how the public no-argument
     * overload behaves. It returns false if the cursor is null, the table (or the user's rows) is
     * empty, or the first row's spo_id is null.
     */
    private synchronized boolean deleteESFirstRecordFromDb(String userId) {
        Cursor mCursor = null;
        try {
            String deleteSPOId = null;
            mCursor = mContext.getContentResolver().query(Health.ESRecord.CONTENT_URI,
                    null, userId == null ? null : "user_id=?",
                    userId == null ? null : new String[] { userId }, "_id ASC");
            if (mCursor == null) {
                return false;
            }

            if (mCursor != null && mCursor.moveToFirst()) {
                int spoIdColumn = mCursor.getColumnIndex("spo_id");
                deleteSPOId = mCursor.getString(spoIdColumn);
            }
            // Closing here is required because this return bypasses the close after the try.
            if (deleteSPOId == null) {
                mCursor.close();
                return false;
            }
            // 同时删除SelectRecordDb表中该record相关的记录
            SelectRecordDbHelper.getInstance(mContext).deleteSelectRecordFromDb(deleteSPOId);

            mCursor.close();
            mCursor = null;
            String selections = "(spo_id=?)";
            String[] selectionArgs = new String[] {
                deleteSPOId
            };
            // Re-queries by spo_id and deletes only when rows remain. The delete matches every row
            // with that spo_id, so duplicates of the id are all removed.
            mCursor = mContext.getContentResolver().query(Health.ESRecord.CONTENT_URI,
                    null, selections, selectionArgs, null);
            if (mCursor != null && mCursor.getCount() != 0) {
                mContext.getContentResolver().delete(Health.ESRecord.CONTENT_URI,
                        selections, selectionArgs);
            }
        } catch (Exception ex) {
            Log.e(TAG, "deleteESFirstRecordFromDb get an exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        // Both normal completion and a caught exception end here, so the method reports true even
        // if the select-record cleanup or the delete threw.
        if (mCursor != null) {
            mCursor.close();
        }
        return true;
    }

    /**
     * Removes every ES row for the user. A null userId returns false without touching the
     * provider; an empty string is still sent as a filter. Provider exceptions are caught and give
     * false.
     */
    public boolean deleteUserFromESDb(String userId) {
        boolean bresult = false;
        LogUtils.d(TAG, "deleteUserFromESDb(" + userId + ")");
        if (userId != null) {
            String whereClause = "user_id=?";
            String[] deleteValues = new String[] {
                userId
            };
            try {
                mContext.getContentResolver().delete(Health.ESRecord.CONTENT_URI,
                        whereClause, deleteValues);
                bresult = true;
            } catch (Exception e) {
                Log.e(TAG, "deleteUserFromESDb get Exception" + e.getMessage());
            }
        }
        return bresult;
    }

    /**
     * Passing no selection clears the whole ES table for every user; it returns false only if the
     * provider throws.
     */
    public boolean deleteAllEsRecordFromDb() {
        LogUtils.d(TAG, "deleteAllEsRecordFromDb()");
        boolean bresult = false;
        try {
            mContext.getContentResolver().delete(Health.ESRecord.CONTENT_URI, null,
                    null);
            bresult = true;
        } catch (Exception e) {
            Log.e(TAG, "deleteAllEsRecordFromDb get Exception");
        }
        return bresult;
    }

    /**
     * Looks up a single record by spo_id and returns null if the cursor is null, no row matches,
     * or moveToFirst fails. In those cases any object found through RecordManager is dropped.
     */
    public CardiographRecord getRecordFromDb(String recordId) {
        boolean bcursormove = false;

        CardiographRecord result = null;
        LogUtils.d(TAG, "getRecordFromDb(" + recordId + ")");
        String ESId = "spo_id=?";
        String ESIdValues[] = new String[] {
            recordId
        };
        Cursor ESCursor = mContext.getContentResolver().query(Health.ESRecord.CONTENT_URI,
                null, ESId, ESIdValues, null);
        if (ESCursor == null) {
            LogUtils.d(TAG,
                    "getRecordFromDb, query base info return cursor is null");
        } else {
            CardiographRecord bInfo = null;
            try {
                // Reuses the object RecordManager returns for this id when there is one, or a
                // fresh CardiographRecord otherwise. A ClassCastException from the cast is caught
                // below and leaves the result null.
                bInfo = (CardiographRecord) RecordManager.getInstance(mContext).getRecordById(
                        recordId);
                if (bInfo == null) {
                    bInfo = CardiographRecord.obtain();
                }

                int amount = ESCursor.getCount();
                if (amount == 0) {
                    LogUtils.d(TAG,
                            "getRecordFromDb, query base info return cursor.getCount is 0");
                    return result;
                }
                bcursormove = ESCursor.moveToFirst();
                if (!bcursormove) {
                    LogUtils.d(
                            TAG,
                            "getRecordFromDb, query base info return cursor.moveToFirst is false");
                    return result;
                }
                // Only the first matching row is read. An exception from setRecordInfo is logged,
                // and the object is returned in whatever state it reached.
                bInfo.setRecordInfo(ESCursor);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            } finally {
                ESCursor.close();
            }
            result = bInfo;
        }

        return result;
    }
}
