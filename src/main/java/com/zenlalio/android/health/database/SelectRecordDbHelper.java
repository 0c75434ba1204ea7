/*
 * Maintains a selection table whose rows point at records kept in other tables; each row holds a
 * record_id, a numeric record_type and a user_id. Read methods query this table, then fetch the
 * full record for each row from the helper matching its type (0 to ESRecordDbHelper, 1 to
 * AlcoholRecordDbHelper, 2 to StepRecordDbHelper) and collect the results as BaseRecord objects.
 * Filtered reads and counts build their SQL selection with select, which combines a record-type
 * mask with a list of user ids. Bulk deletion also clears the three record tables. All access goes
 * through a single lazily created instance that holds the first Context given.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.BaseRecord;
import com.zenlalio.android.health.record.SelectRecord;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class SelectRecordDbHelper {

    private static final String[] SELECT_PROJECTION = new String[] {
        "_id",
        "record_id",
        "record_type",
        "user_id"
    };

    private static final String TAG = "SelectRecordRecordDbHelper";

    private Context mContext;

    private static SelectRecordDbHelper mInstance = null;

    private SelectRecordDbHelper(Context context) {
        mContext = context;
    }

    public static SelectRecordDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SelectRecordDbHelper(context);
        }

        return mInstance;
    }

    /**
     * Counts every row of the selection table; a null cursor or an exception leaves the result at
     * 0.
     */
    public int getAllRecordCount() {
        int count = 0;

        Cursor cursor = null;
        try {
            Uri queryUri = Health.SelectRecord.CONTENT_URI;
            cursor = mContext.getContentResolver().query(queryUri, null, null, null, null);
            if (cursor == null) {
                return count;
            }

            count = cursor.getCount();
        } catch (Exception ex) {
            LogUtils.e(TAG,
                    "getSelectTableCount get an exception: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns null, not an empty list, for a null cursor or an empty table. Rows whose record_type
     * is not 0, 1 or 2 are skipped, and an exception stops the loop and returns the records
     * gathered so far.
     */
    public ArrayList<BaseRecord> getAllTempRecord() {
        ArrayList<BaseRecord> array = null;

        Cursor cursor = mContext.getContentResolver().query(Health.SelectRecord.CONTENT_URI, null,
                null, null, null);
        if (cursor == null) {
            return array;
        }

        array = new ArrayList<>();

        try {
            int count = cursor.getCount();
            if (count == 0) {
                LogUtils.e(TAG, "getAllTempRecord(), query base info return cursor.getCount is 0");
                return null;
            }

            if (cursor == null || !cursor.moveToFirst()) {
                LogUtils.e(TAG,
                        "getAllTempRecord(), query base info return cursor.moveToFirst return false");
                return null;
            }

            String recordId = "";
            int type = -1;

            for (boolean doNext = cursor.moveToFirst(); doNext; doNext = cursor.moveToNext()) {
                // Column indexes are looked up again for each row, and the type read here picks
                // the helper that rebuilds the full record.
                int column_RecordID = cursor.getColumnIndex("record_id");
                int column_RecordType = cursor.getColumnIndex("record_type");
                recordId = cursor.getString(column_RecordID);
                type = cursor.getInt(column_RecordType);

                switch (type) {
                    case 0:
                        BaseRecord esRecord = ESRecordDbHelper.getInstance(mContext)
                                .getRecordFromDb(recordId);

                        array.add(esRecord);
                        break;

                    case 1:
                        BaseRecord alRecord = AlcoholRecordDbHelper.getInstance(mContext)
                                .getRecordFromDb(recordId);

                        array.add(alRecord);
                        break;

                    case 2:
                        BaseRecord stepRecord = StepRecordDbHelper.getInstance(mContext)
                                .getRecordFromDb(recordId);

                        array.add(stepRecord);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG,
                    "getAllTempRecord get an exception: " + ex.getMessage());
        } finally {
            cursor.close();
        }

        return array;
    }

    /**
     * Counts rows matching select(recordTypes, userId). A null mask or a null or empty id list
     * returns 0 before querying, which also keeps select from returning null here.
     */
    public int getSelectRecordCount(boolean[] recordTypes, ArrayList<String> userId) {
        int count = 0;
        if (userId == null || userId.size() == 0 || recordTypes == null) {
            LogUtils.d(TAG, "getAllAlcoholRecord, userId is not a useful param");
            return count;
        }

        Cursor cursor = null;
        String selects = select(recordTypes, userId);

        try {
            cursor = mContext.getContentResolver().query(Health.SelectRecord.CONTENT_URI, null,
                    selects, null, null);
            if (cursor == null) {
                return count;
            }

            count = cursor.getCount();
        } catch (Exception ex) {
            LogUtils.e(TAG,
                    "getAllSelectTableCount get an exception: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * When userId is an empty list, it is filled in place with the ids of every user that
     * UserInfoDbHelper.getAllUser(coolyunId) returns, so the caller's list changes. If it stays
     * empty, select returns null and the query runs with no selection, which by ContentResolver
     * convention covers all rows.
     */
    public ArrayList<BaseRecord> getSelectTempRecord(boolean[] recordTypes,
            ArrayList<String> userId, final String coolyunId) {

        ArrayList<BaseRecord> array = null;
        if (recordTypes == null || userId == null) {
            LogUtils.d(TAG, "getAllTempRecord(), recordTypes = null");
            return array;
        }

        if (userId != null && userId.size() == 0) {
            UserInfoDbHelper dbHelper = UserInfoDbHelper.getInstance(mContext);

            ArrayList<User> userArray = dbHelper.getAllUser(coolyunId);
            if (userArray != null && userArray.size() > 0) {
                for (int i = 0; i < userArray.size(); i++) {
                    userId.add(userArray.get(i).getUserId());
                    LogUtils.d(TAG, "getAllTempRecord() userId[" + i + "]=" + userId.get(i));
                }
            }
        }

        String selects = select(recordTypes, userId);

        LogUtils.d(TAG, "getAllTempRecord(), selection:" + selects);

        // Ordering by _id ASC returns the records in the order of their selection-row ids.
        Cursor cursor = mContext.getContentResolver().query(Health.SelectRecord.CONTENT_URI, null,
                selects, null, "_id ASC");

        if (cursor == null) {
            LogUtils.d(TAG, "getAllTempRecord, query base info return cursor is null");
            return array;
        }

        array = new ArrayList<>();

        try {
            int count = cursor.getCount();
            // As in getAllTempRecord, no matching rows gives null rather than an empty list.
            if (count == 0) {
                LogUtils.d(TAG, "getAllTempRecord, query base info return cursor.getCount is 0");
                return null;
            }

            if (cursor == null || !cursor.moveToFirst()) {
                LogUtils.d(TAG,
                        "getAllTempRecord, query base info return cursor.moveToFirst return false");
                return null;
            }

            String recordId = "";
            int type = -1;
            int i = 0;

            for (boolean doNext = cursor.moveToFirst(); doNext; doNext = cursor.moveToNext()) {
                int column_RecordID = cursor.getColumnIndex("record_id");
                int column_RecordType = cursor.getColumnIndex("record_type");
                recordId = cursor.getString(column_RecordID);
                type = cursor.getInt(column_RecordType);

                switch (type) {
                    case 0:
                        BaseRecord esRecord = ESRecordDbHelper.getInstance(mContext)
                                .getRecordFromDb(recordId);

                        array.add(esRecord);
                        break;

                    case 1:
                        BaseRecord alRecord = AlcoholRecordDbHelper.getInstance(mContext)
                                .getRecordFromDb(recordId);

                        array.add(alRecord);
                        break;

                    case 2:
                        BaseRecord stepRecord = StepRecordDbHelper.getInstance(mContext)
                                .getRecordFromDb(recordId);

                        array.add(stepRecord);
                        break;

                    default:
                        break;
                }

                i++;
            }
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "getAllTempRecord get an exception: " + e.getMessage());
        } finally {
            cursor.close();
        }

        return array;
    }

    /**
     * Only the selection table is written; the referenced record in its own table is not touched.
     * Returns true for any non-null record, without checking the insert result.
     */
    public boolean addSelectRecordToDb(SelectRecord record) {
        LogUtils.d(TAG, "addRecordToDb()");

        boolean result = false;

        if (record == null) {
            LogUtils.d(TAG, "addRecordToDb, param is null");
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("user_id", record.getUserId());
        values.put("record_id", record.getRecordId());
        values.put("record_type", record.getRecordType());

        mContext.getContentResolver().insert(Health.SelectRecord.CONTENT_URI, values);

        result = true;

        return result;
    }

    /**
     * Removes every selection row for the given user and returns true unless userId is null or the
     * delete throws. The referenced records in the per-type tables stay in place.
     */
    public boolean deleteUserFromSelectDb(String userId) {
        boolean result = false;

        LogUtils.d(TAG, "deleteUserFromSelectDb(" + userId + ")");

        if (userId != null) {
            String selects = "user_id=?";
            String[] selectionArgs = new String[] { userId };
            try {
                mContext.getContentResolver().delete(Health.SelectRecord.CONTENT_URI,
                        selects, selectionArgs);

                result = true;
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteUserFromSelectDb get Exception" + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Clears the selection table first, then the ES, alcohol and step tables in that order. If any
     * step throws, the later steps are skipped and false is returned, with the earlier tables
     * already emptied.
     */
    public boolean deleteAllSelectRecordFromDb() {
        LogUtils.d(TAG, "deleteAllSelectRecordFromDb()");
        boolean result = false;

        try {
            mContext.getContentResolver().delete(Health.SelectRecord.CONTENT_URI, null, null);

            ESRecordDbHelper.getInstance(mContext).deleteAllEsRecordFromDb();

            AlcoholRecordDbHelper.getInstance(mContext).deleteAllAlcoholRecordFromDb();

            StepRecordDbHelper.getInstance(mContext).deleteAllStepRecordFromDb();

            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteAllSelectRecordFromDb get Exception");

            result = false;
        }

        return result;
    }

    /**
     * Synchronized on the helper instance, so concurrent calls run one at a time. The delete is
     * issued only when the query finds at least one row with this record_id, and the method
     * returns true in every case, even if the query or delete fails.
     */
    public synchronized boolean deleteSelectRecordFromDb(String recordId) {
        Cursor cursor = null;
        try {
            String selection = "record_id=?";
            // A null recordId becomes the text "null" through String.valueOf and is matched as
            // such.
            String[] selectionArgs = new String[] { String.valueOf(recordId) };
            Uri queryUri = Health.SelectRecord.CONTENT_URI;
            cursor = mContext.getContentResolver().query(queryUri, null, selection, selectionArgs, null);

            if (cursor != null && cursor.getCount() != 0) {
                mContext.getContentResolver().delete(Health.SelectRecord.CONTENT_URI, selection,
                        selectionArgs);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG,
                    "deleteSelectRecordFromDb get an exception: " + ex.getMessage());
            ex.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return true;
    }

    // Builds "(type clauses) and (user clauses)"; null when no user ids are given.
    private String select(boolean[] recordTypes, ArrayList<String> userId) {
        String recordType = null;
        String id = null;

        // Each true index of recordTypes becomes a record_type value, so array positions follow
        // the type numbers used in the switch statements above.
        ArrayList<Integer> realRecordType = new ArrayList<>();
        for (int i = 0; i < recordTypes.length; i++) {
            if (recordTypes[i]) {
                realRecordType.add(i);
                LogUtils.d(TAG, "select(), realRecordType : type[" + i + "]" + recordTypes[i]);
            }
        }

        // For recordTypes {true, false, true} this yields "record_type=0 or record_type=2". An
        // all-false or empty mask yields record_type=-1, which is none of the types the read
        // methods handle.
        if (realRecordType.size() > 0) {
            for (int i = 0; i < realRecordType.size(); i++) {
                if (i == 0) {
                    recordType = "record_type=" +
                            String.valueOf(realRecordType.get(i));
                } else {
                    recordType += (" or record_type=" +
                            String.valueOf(realRecordType.get(i)));
                }
            }
        } else {
            recordType = "record_type=-1";
        }

        LogUtils.d(TAG, "select(), typeSelection: " + recordType);

        // recordType is always set by this point, so this branch always runs.
        if (recordType != null) {
            for (int i = 0; i < userId.size(); i++) {
                // Each id is wrapped in single quotes with embedded quotes doubled, as SQL string
                // literals require; the ids a and b'c give "user_id='a' or user_id='b''c'".
                String quotedId = "'" + String.valueOf(userId.get(i)).replace("'", "''") + "'";
                if (i == 0) {
                    id = "user_id=" + quotedId;
                } else {
                    id += (" or user_id=" + quotedId);
                }
            }

            LogUtils.d(TAG, "select(), idSelection: " + id);

            // An empty id list leaves id null, so the whole method returns null.
            if (id == null) {
                return null;
            }

            // The parentheses keep each OR chain grouped under the AND, so the example above gives
            // "(record_type=0 or record_type=2) and (user_id='a' or user_id='b''c')".
            return "(" + recordType + ") and (" + id + ")";
        }

        return null;
    }
}
