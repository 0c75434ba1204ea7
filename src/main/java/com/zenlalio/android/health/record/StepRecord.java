/*
 * Holds one step-tracking record: step count, air pressure, duration, start and end times, step
 * type, distance, calories, target percent, a per-kilometre time span and a coordinate. The record
 * is copied into ContentValues and JSON objects and filled back from ContentValues, a Cursor or a
 * JSON object; each of these paths calls the matching BaseRecord method first. A static
 * linked-list pool lets callers reuse records through obtain() and recycle(). Static helpers
 * estimate distance from steps and height, and calories from distance, weight and step type.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.LogUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Cloneable so clone() can call Object's field-by-field copy through super.clone().
 */
public class StepRecord extends BaseRecord implements Cloneable {

    private static final String TAG = "StepRecord";

    public static final String FEATURE = "steps";

    public static final float STEP_WIDTH = 0.5f;

    public static final String KEY_ID = "steps_id";

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TIME_YEAR = "year";
    public static final String KEY_TIME_MONTH = "month";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_SETP_TYPE = "setp_type";
    public static final String KEY_KILOMETER = "kilometer";
    public static final String KEY_CALORIE = "calorie";
    public static final String KEY_PERCENT = "target_percent";


    public static final String KEY_STEP = "step";

    public static final String KEY_AIR_PRESSURE = "ap";

    public static final String KEY_TIME_COST = "time_span";


    public static final String KEY_KM_START_TIME = "km_start_time";
    public static final String KEY_KM_END_TIME = "km_end_time";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ALTITUDE  = "altitude";



    private float mAirPressure = 0;
    private int mSteps = 0;

    private int mStepType = 0;
    /**
     * Distance stored for the record; getOutLineRecordInfo writes it under KEY_KILOMETER, and the
     * Cursor reader fills it.
     */
    private float mkilometer=0;
    private float mCalorie=0;
    private int mTargetPercent=0;

    /**
     * Start and end of a kilometre segment; only getDetailRecordInfo writes them, and only the
     * Cursor reader fills them.
     */
    private long mKmStartTime=0;
    private long mKmEndTime=0;
    private double mLatitude=0;
    private double mLongitude=0;

    private double mAltitude;

    // duration in minutes
    private int mTimeCost = 0;

    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * Pool of recycled records.
     **/
    private static final int MAX_POOL_SIZE = 50;
    /**
     * Lock shared by obtain() and recycle(), so that sPool and sPoolSize change together.
     */
    private static final Object sPoolSync = new Object();
    /**
     * Head of the pool, a singly linked list chained through each record's next field.
     */
    private static StepRecord sPool;
    private static int sPoolSize = 0;

    /**
     * Link to the following pooled record; it is null whenever the record is not in the pool.
     */
    StepRecord next;

    /**
     * Takes a record from the pool, or creates a new one if the pool is empty.
     *
     * @return StepRecord
     */
    public StepRecord obtain() {
        // Pops the head under the lock; the pool shrinks only while it is non-empty, so sPoolSize
        // never goes below zero.
        synchronized (sPoolSync) {
            if (sPool != null) {
                StepRecord m = sPool;
                sPool = sPool.next;
                // Detaches the popped record so it does not keep a reference into the remaining
                // pool.
                m.next = null;
                sPoolSize--;
                // resetParams() is inherited; it runs on pooled records only, because a freshly
                // constructed record needs no reset.
                m.resetParams();
                return m;
            }
        }
        // Runs when the pool is empty: it allocates outside the lock, since nothing shared is
        // touched.
        return new StepRecord();
    }

    @Override
    public void recycle() {
        // Zeroes every StepRecord field before pooling, so a record later handed out by obtain()
        // carries none of its old values.
        mAirPressure = 0;
        mSteps = 0;
        mTimeCost = 0;
        mStartTime = 0;
        mEndTime=0;
        mStepType=0;
        mkilometer=0;
        mAltitude=0.0;
        mCalorie=0;
        mTargetPercent=0;
        mKmStartTime=0;
        mKmEndTime=0;
        mLatitude=0.0;
        mLongitude=0.0;
        synchronized (sPoolSync) {
            // When 50 records are already pooled, the record is not linked in and is left to
            // garbage collection.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public StepRecord clone(){
        StepRecord cloned = null;
        try {
            // Object's clone makes a shallow copy: primitives are copied, and reference fields,
            // including next, point to the same objects.
            cloned = (StepRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            // The failure is printed and the method then returns null, so callers must handle a
            // null result.
            e.printStackTrace();
        }
        return cloned;
    }

    @Override
    public String getRecordIDKey() {
        return KEY_ID;
    }

    @Override
    public int getRecordType() {
        return 2;
    }

    /**
     * Multiplies weight by distance by a factor chosen by type; the product is computed in float
     * and widened to double. Example: type 0, weight 60, kilometer 5 gives 60*5*0.8214 = about
     * 246.42. A type other than 0, 1, 7, 8 or 9 yields 0.
     */
    public static final double getCalories(int type, float kilometer, float weight) {
        double calorie;
        switch (type) {
            case 0:
                calorie = weight*kilometer*0.8214f;
                break;
            case 1:
                calorie = weight*kilometer*1.036f;
                break;
            case 7:
                calorie = weight*kilometer*0.888f;
                break;
            case 8:
                calorie = weight*kilometer*0.518f;
                break;
            case 9:
                calorie = weight*kilometer*0.6142f;
                break;
            default:
                calorie=0;
                break;
        }

        return calorie;
    }

    /**
     * step*height is multiplied in int arithmetic, then scaled by 0.4 and divided by 100. Example:
     * 10000 steps at height 170 gives 1700000*0.4/100 = 6800.
     */
    public static final float getMileages(int step, int height) {
        return (step*height*0.4f)/100;
    }

    @Override
    public String getFeature() {
        return FEATURE;
    }


    @Override
    public boolean setRecordInfo(ContentValues cv) {
        // The result is true if the base class reported a change or if any field here takes a new
        // value; equal values leave it false.
        boolean res = false;
        if (cv == null) {
            return res;
        }
        res = super.setRecordInfo(cv);
        String record_id = cv.getAsString(KEY_ID);
        // A missing id is ignored rather than clearing the current one.
        if (record_id != null && !record_id.equals(mRecordId)) {
            mRecordId = record_id;
            res = true;
        }
        int step = cv.getAsInteger(KEY_STEP);
        if (step != mSteps) {
            mSteps = step;
            res = true;
        }
        float airPressure = cv.getAsFloat(KEY_AIR_PRESSURE);
        if (airPressure != mAirPressure) {
            mAirPressure = airPressure;
            res = true;
        }

        int timeCost = cv.getAsInteger(KEY_TIME_COST);
        if (timeCost != mTimeCost) {
            mTimeCost = timeCost;
            res = true;
        }
        // Start time is optional in the input: an absent key keeps the current value.
        if (cv.containsKey(KEY_START_TIME)) {
            long start_time = cv.getAsLong(KEY_START_TIME);
            if (start_time != mStartTime) {
                mStartTime = start_time;
                res = true;
            }
        }

        return res;
    }

    @Override
    public void getRecordInfo(ContentValues outCV) {
        // Base fields are written first, then the step fields; the time cost goes under the
        // provider column name, which the Cursor reader also accepts.
        super.getRecordInfo(outCV);
        outCV.put(KEY_ID, mRecordId);
        outCV.put(KEY_STEP, mSteps);
        outCV.put(KEY_AIR_PRESSURE, mAirPressure);

        outCV.put(Health.StepRecord.COLUMN_TIME_COST, mTimeCost);
        outCV.put(KEY_START_TIME, mStartTime);
    }

    /**
     * Writes only the base update fields from getUpdateInfo, with no step-specific values.
     */
    public void getBaseRecordInfo(ContentValues outCV) {
        super.getUpdateInfo(outCV);
    }
    /**
     * Builds the summary row; year and month are derived from mStartTime by DateUtils rather than
     * stored separately.
     */
    public void getOutLineRecordInfo(ContentValues outCV) {
        outCV.put(KEY_ID, mRecordId);
        outCV.put(KEY_USER_ID, mUserId);
        outCV.put(KEY_TIME_YEAR, DateUtils.getYear(mStartTime));
        outCV.put(KEY_TIME_MONTH, DateUtils.getMonth(mStartTime));




        outCV.put(KEY_TIME_COST, mTimeCost);
        outCV.put(KEY_START_TIME, mStartTime);
        outCV.put(KEY_END_TIME, mEndTime);
        outCV.put(KEY_SETP_TYPE, mStepType);
        outCV.put(KEY_KILOMETER, mkilometer);
        outCV.put(KEY_CALORIE, mCalorie);
        outCV.put(KEY_PERCENT, mTargetPercent);
        outCV.put(KEY_ALTITUDE, mAltitude);

    }
    /**
     * Builds the kilometre-detail row: owner, record id, year and month of mStartTime, and the
     * segment's start and end times.
     */
    public void getDetailRecordInfo(ContentValues outCV) {
        outCV.put(KEY_USER_ID, mUserId);
        outCV.put(KEY_ID, mRecordId);
        outCV.put(KEY_TIME_YEAR, DateUtils.getYear(mStartTime));
        outCV.put(KEY_TIME_MONTH, DateUtils.getMonth(mStartTime));

        outCV.put(KEY_KM_START_TIME, mKmStartTime);
        outCV.put(KEY_KM_END_TIME, mKmEndTime);


    }

    /**
     * Builds the path row: the record id paired with the stored coordinate.
     */
    public void getPathRecordInfo(ContentValues outCV) {
        outCV.put(KEY_ID, mRecordId);
        outCV.put(KEY_LATITUDE, mLatitude);
        outCV.put(KEY_LONGITUDE, mLongitude);


    }

    @Override
    public boolean setRecordInfo(Cursor cursor) {
        // Unlike the ContentValues and JSON readers, this sets the result to true whenever a
        // column is present, even if its value equals the current field.
        boolean res = false;
        if (cursor == null) {
            return res;
        }

        res = super.setRecordInfo(cursor);

        // Every column is optional: getColumnIndex returns -1 for an absent column, and the field
        // then keeps its current value, so partial projections work.
        int stepIndex = cursor.getColumnIndex(KEY_STEP);
        if (stepIndex >= 0) {
            mSteps = cursor.getInt(stepIndex);
            res = true;
        }

        int airPressureIndex = cursor.getColumnIndex(KEY_AIR_PRESSURE);
        if (airPressureIndex >= 0) {
            mAirPressure = cursor.getFloat(airPressureIndex);
            res = true;
        }

        int timeCostIndex = cursor.getColumnIndex(KEY_TIME_COST);
        // Falls back to the provider column name, so rows written by getRecordInfo(ContentValues)
        // and by getOutLineRecordInfo are both read.
        if (timeCostIndex < 0) {
            timeCostIndex = cursor.getColumnIndex(Health.StepRecord.COLUMN_TIME_COST);
        }
        if (timeCostIndex >= 0) {
            mTimeCost = cursor.getInt(timeCostIndex);
            res = true;
        }

        int IDIndex = cursor.getColumnIndex(KEY_ID);
        if (IDIndex >= 0) {
            mRecordId = cursor.getString(IDIndex);
            res = true;
        }
        int startTimeIndex = cursor.getColumnIndex(KEY_START_TIME);
        if (startTimeIndex >= 0) {
            mStartTime = cursor.getLong(startTimeIndex);
            res = true;
        }
        int endTimeIndex = cursor.getColumnIndex(KEY_END_TIME);
        if (endTimeIndex >= 0) {
            mEndTime = cursor.getLong(endTimeIndex);
            res = true;
        }
        int sTypeIndex = cursor.getColumnIndex(KEY_SETP_TYPE);
        if (sTypeIndex >= 0) {
            mStepType = cursor.getInt(sTypeIndex);
            res = true;
        }
        int kilometerIndex = cursor.getColumnIndex(KEY_KILOMETER);
        if (kilometerIndex >= 0) {
            mkilometer = cursor.getFloat(kilometerIndex);
            res = true;
        }
        int calorieIndex = cursor.getColumnIndex(KEY_CALORIE);
        if (calorieIndex >= 0) {
            mCalorie = cursor.getFloat(calorieIndex);
            res = true;
        }
        int percentIndex = cursor.getColumnIndex(KEY_PERCENT);
        if (percentIndex >= 0) {
            mTargetPercent = cursor.getInt(percentIndex);
            res = true;
        }

        int KmStartTimeIndex = cursor.getColumnIndex(KEY_KM_START_TIME);
        if (KmStartTimeIndex >= 0) {
            mKmStartTime = cursor.getLong(KmStartTimeIndex);
            res = true;
        }
        int KmEndTimeIndex = cursor.getColumnIndex(KEY_KM_END_TIME);
        if (KmEndTimeIndex >= 0) {
            mKmEndTime = cursor.getLong(KmEndTimeIndex);
            res = true;
        }
        int latitudeIndex = cursor.getColumnIndex(KEY_LATITUDE);
        if (latitudeIndex >= 0) {
            mLatitude = cursor.getDouble(latitudeIndex);
            res = true;
        }
        int longitudeIndex = cursor.getColumnIndex(KEY_LONGITUDE);
        if (longitudeIndex >= 0) {
            mLongitude = cursor.getDouble(longitudeIndex);
            res = true;
        }
        int YearIndex = cursor.getColumnIndex(KEY_TIME_YEAR);
        if (YearIndex >= 0) {
            cursor.getString(YearIndex);
            res = true;
        }
        int MonthIndex = cursor.getColumnIndex(KEY_TIME_MONTH);
        if (MonthIndex >= 0) {
            cursor.getString(MonthIndex);
            res = true;
        }
        int AltitudeIndex = cursor.getColumnIndex(KEY_ALTITUDE);
        // Altitude is read here and written only by getOutLineRecordInfo; the ContentValues and
        // JSON readers do not touch it.
        if (AltitudeIndex >= 0) {
            mAltitude = cursor.getDouble(AltitudeIndex);
            res = true;
        }


        return res;
    }

    @Override
    public boolean setRecordInfo(JSONObject jsonObject) {
        boolean res = false;
        if (jsonObject == null) {
            return res;
        }
        res = super.setRecordInfo(jsonObject);
        // Each key is read in its own try block, so a missing or mistyped key is logged and the
        // keys after it are still read.
        try {
            String record_id = jsonObject.getString(KEY_ID);
            if (record_id != null && !record_id.equals(mRecordId)) {
                mRecordId = record_id;
                res = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        try {
            int step = jsonObject.getInt(KEY_STEP);
            if (step != mSteps) {
                mSteps = step;
                res = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        try {
            // The JSON number is read as a double and narrowed to float to match the field.
            float airPressue = (float) jsonObject.getDouble(KEY_AIR_PRESSURE);
            if (airPressue != mAirPressure) {
                mAirPressure = airPressue;
                res = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        try {
            int timeCost = jsonObject.getInt(KEY_TIME_COST);
            if (timeCost != mTimeCost) {
                mTimeCost = timeCost;
                res = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        try {
            // has() is checked first, so an absent start time is skipped without being logged,
            // unlike the other keys.
            if (jsonObject.has(KEY_START_TIME)) {
                long start_time = jsonObject.getLong(KEY_START_TIME);
                if (start_time != mStartTime) {
                    mStartTime = start_time;
                    res = true;
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        return res;
    }

    @Override
    public void getRecordInfo(JSONObject jsonObject) {
        // A null target is ignored; the base fields are then written before the step fields.
        if (jsonObject == null) {
            return;
        }
        super.getRecordInfo(jsonObject);
        try {
            // A null record id is written as an empty string, so the key is always present.
            jsonObject.put(KEY_ID, mRecordId != null ? mRecordId : "");
            jsonObject.put(KEY_STEP, mSteps);
            jsonObject.put(KEY_AIR_PRESSURE, mAirPressure);
            // Uses KEY_TIME_COST, not the provider column name that getRecordInfo(ContentValues)
            // uses.
            jsonObject.put(KEY_TIME_COST, mTimeCost);
            jsonObject.put(KEY_START_TIME, mStartTime);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

    }

    public int getSteps() {
        return mSteps;
    }

    public float getAirPressure() {
        return mAirPressure;
    }

    public int getTimeCost() {
        return mTimeCost;
    }

    public void setTimeCost(int timeCost) {
        mTimeCost = timeCost;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long time) {
        this.mStartTime = time;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long time) {
        this.mEndTime = time;
    }

    public float getCalorie() {
        return mCalorie;
    }

    public void setCalorie(float calorie) {
        this.mCalorie = calorie;
    }

    public int getTargetPercent() {
        return mTargetPercent;
    }

    public void setTargetPercent(int Percent) {
        this.mTargetPercent = Percent;
    }

    public void setStepType(int type) {
        this.mStepType = type;
    }

    public int getStepType() {
        return mStepType;
    }

    /**
     * Accessors keep the m-prefixed names of their fields; they read and write the stored values
     * without conversion.
     */
    public float getMkilometer() {
        return mkilometer;
    }

    public void setMkilometer(float mkilometer) {
        this.mkilometer = mkilometer;
    }

    /**
     * Formats the start time with the inherited mDateFormat; a start time of 0 formats the epoch.
     */
    public String getStartTimeString() {
        Date date = new Date(mStartTime);
        String timestring = mDateFormat.format(date);
        return timestring;
    }

    public long getmKmStartTime() {
        return mKmStartTime;
    }

    public void setmKmStartTime(long mKmStartTime) {
        this.mKmStartTime = mKmStartTime;
    }

    public long getmKmEndTime() {
        return mKmEndTime;
    }

    public void setmKmEndTime(long mKmEndTime) {
        this.mKmEndTime = mKmEndTime;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getEndTimeString() {
        // A zero or negative duration yields an empty string instead of the bare start time.
        if (mTimeCost <= 0)
            return "";
        // The end is not read from mEndTime but derived from minutes. Example: a 30-minute cost
        // adds 30*60*1000 = 1800000 ms to the start. The product is computed in int before being
        // added to the long.
        long endTime = mStartTime + mTimeCost * 60 * 1000; // m * ms
        Date date = new Date(endTime);
        String timestring = mDateFormat.format(date);
        return timestring;
    }

    public String getEndTimeByCreateTime() {
        // Same arithmetic as getEndTimeString but based on the creation time, and with no guard: a
        // zero cost returns the creation time itself.
        long endTime = getCreateTimeMS() + mTimeCost * 60 * 1000; // m * ms
        Date date = new Date(endTime);
        String timestring = mDateFormat.format(date);
        return timestring;
    }

    public double getmAltitude() {
        return mAltitude;
    }

    public void setmAltitude(double mAltitude) {
        this.mAltitude = mAltitude;
    }

    @Override
    public String toString() {
        // Concatenates air pressure, steps, time cost and start time with fixed labels; only these
        // four fields are included.
        return "\ufffd\u01b2\ufffd\ufffd\ufffd\ufffd\ufffd->\ufffd\ufffd\u0479\u05b5:" + mAirPressure
                + ",\ufffd\ufffd\ufffd\ufffd:" + mSteps + ",\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd:" + mTimeCost
                + ",\ufffd\ufffd\u02bc\u02b1\ufffd\ufffd:" + mStartTime;
    }

}
