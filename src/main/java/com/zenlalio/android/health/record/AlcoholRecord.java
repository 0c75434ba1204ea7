/*
 * Holds one alcohol reading, an integer value plus a record id, and moves it between
 * ContentValues, database cursors and JSON, on top of the shared fields that BaseRecord handles.
 * Instances come from a synchronized pool: obtain pops a recycled record or builds a new one, and
 * recycle pushes it back, so a caller must stop using a record once it is recycled. Each
 * setRecordInfo overload first lets the superclass read its fields, then reads alcohol_id and
 * alcohol_value, and returns whether anything was set.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlcoholRecord extends BaseRecord {

    private static final String TAG = "AlcoholRecord";
    public static final String KEY_ID = "alcohol_id";
    public static final String FEATURE = "alcohol";
    public static final String KEY_ALCOHOL_VALUE = "alcohol_value";
    // Alcohol level
    public static final int ALCOHOL_LEVEL_LOWER = 0;
    public static final int ALCOHOL_LEVEL_LOW = 1;
    public static final int ALCOHOL_LEVEL_MIDDLE = 2;
    public static final int ALCOHOL_LEVEL_HIGHT = 3;
    /**
     * Number of levels above, 0 to 3, so it can serve as an array size.
     */
    public static final int ALCOHOL_LEVEL_COUNT = 4;

    private int mAlcoholValue;

    /**
     * Caps the pool; a record recycled while 50 are already pooled is not kept.
     */
    private static final int MAX_POOL_SIZE = 50;
    private static AlcoholRecord sPool;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;

    /**
     * Links pooled records into a singly linked stack headed by sPool; it is null while the record
     * is in use.
     */
    AlcoholRecord next;

    /**
     * Private so that instances are only made through obtain.
     */
    private AlcoholRecord() {

    }

    public static AlcoholRecord obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                AlcoholRecord m = sPool;
                sPool = m.next;
                // Unlinks the popped record so it holds no reference into the pool.
                m.next = null;

                sPoolSize--;
                // A pooled record goes through resetParams before it is handed out; a newly built
                // one does not.
                m.resetParams();
                return m;
            }
        }
        return new AlcoholRecord();
    }

    @Override
    public void recycle() {
        // The value is cleared even when the pool is full and the record is not kept.
        mAlcoholValue = 0;
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public String getRecordIDKey() {
        return KEY_ID;
    }

    @Override
    public int getRecordType() {
        // Alcohol record type
        return 1;
    }

    @Override
    public String getFeature() {
        return FEATURE;
    }

    @Override
    public boolean setRecordInfo(ContentValues params) {
        boolean result;
        if (params == null) {
            return false;
        }
        result = super.setRecordInfo(params);
        String s = params.getAsString(KEY_ID);
        // Only a non-null id that differs from the current one counts as a change.
        if ((s != null) && !s.equals(mRecordId)) {
            mRecordId = s;
            result = true;
        }
        // A missing key leaves the value as it is; a present key sets result only when the value
        // differs, so 3 over 3 changes nothing.
        if (params.containsKey(KEY_ALCOHOL_VALUE)) {
            int value = params.getAsInteger(KEY_ALCOHOL_VALUE);
            if (value != mAlcoholValue) {
                mAlcoholValue = value;
                result = true;
            }
        }
        return result;
    }

    @Override
    public void getRecordInfo(ContentValues values) {
        super.getRecordInfo(values);
        values.put(KEY_ID, mRecordId);
        values.put(KEY_ALCOHOL_VALUE, mAlcoholValue);
    }

    @Override
    public boolean setRecordInfo(Cursor cursor) {
        boolean result;
        if (cursor == null) {
            return false;
        }
        result = super.setRecordInfo(cursor);
        // Unlike the other overloads, a present column sets result to true even when its value
        // equals the current one.
        int columnIndex = cursor.getColumnIndex(KEY_ID);
        if (columnIndex >= 0) {
            mRecordId = cursor.getString(columnIndex);
            result = true;
        }
        columnIndex = cursor.getColumnIndex(KEY_ALCOHOL_VALUE);
        if (columnIndex >= 0) {
            mAlcoholValue = cursor.getInt(columnIndex);
            result = true;
        }
        return result;
    }

    @Override
    public boolean setRecordInfo(JSONObject jsonobject) {
        boolean result = false;
        if (jsonobject == null) {
            return result;
        }
        result = super.setRecordInfo(jsonobject);
        try {
            // A missing or wrongly typed key throws JSONException, which is logged and leaves that
            // field unchanged; the other key is still read.
            String s = jsonobject.getString(KEY_ID);
            if ((s != null) && !s.equals(mRecordId)) {
                mRecordId = s;
                result = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        try {
            int value = jsonobject.getInt(KEY_ALCOHOL_VALUE);
            if (value != mAlcoholValue) {
                mAlcoholValue = value;
                result = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return result;
    }

    @Override
    public void getRecordInfo(JSONObject jsonobject) {
        if (jsonobject == null) {
            return;
        }
        super.getRecordInfo(jsonobject);
        try {
            // A null id is written as an empty string, so the key is always present in the output.
            jsonobject.put(KEY_ID, mRecordId != null ? mRecordId : "");
            jsonobject.put(KEY_ALCOHOL_VALUE, mAlcoholValue);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    public int getAlcoholValue() {
        return mAlcoholValue;
    }

    @Override
    public String toString() {
        return "\ufffd\u01be\ufffd\ufffd\ufffd\ufffd\ufffd->\ufffd\u01be\ufffd\ufffd\ufffd\ufffd\u0436\ufffd:"
                + mAlcoholValue;
    }

}
