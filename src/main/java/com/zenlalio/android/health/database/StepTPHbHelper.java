/*
 * Stores and reads the trace points of step records through the content provider at
 * Health.TracePoints.CONTENT_URI. Callers get one shared instance from getInstance and insert
 * points from StepRecord objects, each of which fills its own ContentValues via getPathRecordInfo.
 * They later read back the points for one steps_id as LatLng values in _id order, with
 * setRecordInfo turning each cursor row into coordinates by column name.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class StepTPHbHelper {
    private static final String TAG = "StepTPHbHelper";
    private Context mContext;
    private static StepTPHbHelper mInstance;
    private StepTPHbHelper(Context c) {
        mContext = c;
    }
    /**
     * Creates the single instance lazily; the Context from the first call is kept, and the
     * argument of later calls is ignored.
     */
    public static StepTPHbHelper getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new StepTPHbHelper(c);
        } 
        return mInstance; 
    }
    /**
     * Returns true whenever record is non-null, since the Uri returned by the provider insert is
     * not checked.
     */
    public boolean insert(StepRecord record) {
        LogUtils.d(TAG, "addRecordToDb()");

        if (record == null) {
            LogUtils.d(TAG, "addRecordToDb, param is null");
            return false;
        } else {
            ContentValues info = new ContentValues();
            record.getPathRecordInfo(info);
            mContext.getContentResolver().insert(Health.TracePoints.CONTENT_URI, info);
            LogUtils.i(TAG, "addRecordToDb, insert tracepoints ");
        }
        return true;
    }
    /**
     * Inserts one row per element, in list order, each with its own ContentValues. An empty list
     * inserts nothing and still returns true.
     */
    public boolean insert(ArrayList<StepRecord>  record) {
        LogUtils.d(TAG, "addRecordToDb()");

        if (record == null) {
            LogUtils.d(TAG, "addRecordToDb, param is null");
            return false;
        } else {
            for(int i = 0; i < record.size(); i++) {
                ContentValues info = new ContentValues();
                record.get(i).getPathRecordInfo(info);
                mContext.getContentResolver().insert(Health.TracePoints.CONTENT_URI, info);
            }
            Log.e(TAG,"insert ");

        }
        return true;
    }


    /**
     * Returns null rather than an empty list when step_id is null or empty, the cursor is null or
     * no rows match, so callers must handle null.
     */
    public ArrayList<LatLng> query(String step_id) {
        if (step_id == null || step_id.length() == 0) {
            LogUtils.d(TAG, "getAllStepRecord, userId is not a useful param");
            return null;
        }
        final String selection = "steps_id=?";
        String[] selectionArgs = new String[] {
                step_id
        };
        // Ordering by _id keeps the points in insertion order, so the list follows the path as it
        // was recorded.
        String sortOrder = "_id ASC";
        final Cursor cursor = mContext.getContentResolver().query(
                Health.TracePoints.CONTENT_URI, null, selection, selectionArgs,
                sortOrder);
        ArrayList<LatLng> list = null;
        if (cursor == null) {
            LogUtils.d(TAG, "getAllStepRecord, query base info return cursor is null");
            return list;
        } else {
            list = new ArrayList<LatLng>();
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    LogUtils.d(TAG, "StepTPHbHelper, query base info return cursor.getCount is 0");
                    return null;
                }
                if (!cursor.moveToFirst()) {
                    LogUtils.d(TAG, "StepTPHbHelper, query base info return cursor.moveToFirst return false");
                    return null;
                }
                // Rows that lack both coordinate columns give null from setRecordInfo and are
                // skipped.
                for (boolean bcursormove = cursor.moveToFirst(); bcursormove; bcursormove = cursor.moveToNext()) {
                    LatLng record = setRecordInfo(cursor);
                    if (record != null) {
                        list.add(record);
                    }

                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns true if either column exists, so a true result does not mean that both coordinates
     * were set on record.
     */
    public boolean  setRecordInfo(AMapLocation record, Cursor cursor) {
        boolean retvalue = false;
        double mLatitude;
        double mLongitude;

        int index;

        index = cursor.getColumnIndex("latitude");
        if (index >= 0) {
            mLatitude = cursor.getDouble(index);
            record.setLatitude(mLatitude);
            retvalue = true;
        }

        index = cursor.getColumnIndex("longitude");
        if (index >= 0) {
            mLongitude = cursor.getDouble(index);
            record.setLongitude(mLongitude);
            retvalue = true;
        }
        return retvalue;
    }

    /**
     * A missing column leaves its coordinate at 0: a row with only latitude 31.2 gives
     * LatLng(31.2, 0). Null is returned only when neither column exists.
     */
    public LatLng setRecordInfo(Cursor cursor) {
        boolean retvalue = false;
        double mLatitude = 0;
        double mLongitude  = 0;

        int index;

        index = cursor.getColumnIndex("latitude");
        if (index >= 0) {
            mLatitude = cursor.getDouble(index);
            retvalue = true;
        }

        index = cursor.getColumnIndex("longitude");
        if (index >= 0) {
            mLongitude = cursor.getDouble(index);
            retvalue = true;
        }
        return retvalue ? new LatLng(mLatitude, mLongitude) : null;
    }

}
