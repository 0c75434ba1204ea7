/*
 * Stores a blood pressure reading as systolic, diastolic and pulse strings on top of the
 * BaseRecord fields, with the record id carried under bp_id. It converts these to and from
 * ContentValues, Cursor rows and JSONObject. Each overridden setter runs the base version first,
 * then its own keys. Instances come only from obtain(), which reuses records from a static free
 * list of at most 50 that recycle() refills. The pool head and size are shared by all threads and
 * are changed only while holding sPoolSync.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureRecord extends BaseRecord {
	private static final String TAG = "BloodPressureRecord";

	/**
	 * 血压ID
	 */
	public static final String KEY_ID = "bp_id";

	/**
	 * 血压收缩压值
	 */
	public static final String KEY_BP_SYSTOLIC = "bp_systolic";
	/**
	 * 血压舒张压值
	 */
	public static final String KEY_BP_DIASTOLIC = "bp_diastolic";
	/**
	 * 脉率值
	 */
	public static final String KEY_BP_PULSE = "bp_pulse";

	/**
	 * 可接受收缩压上限
	 */
	public static final int BP_SYSTOLIC_UPPER_THRESHOLD = 130;
	/**
	 * 可接受舒张压上限
	 */
	public static final int BP_DIASTOLIC_UPPER_THRESHOLD = 85;
	/**
	 * 可接受收缩压下限
	 */
	public static final int BP_SYSTOLIC_LOWER_THRESHOLD = 110;
	/**
	 * 可接受舒张压下限
	 */
	public static final int BP_DIASTOLIC_LOWER_THRESHOLD = 70;

	public static final String FEATURE = "bp";

	/**
	 * 血压收缩压值
	 */
	private String mBpSystolic;

	/**
	 * 血压舒张压值
	 */
	private String mBpDiastolic;

	/**
	 * 血压脉率值
	 */
	private String mBpPulse;

	// *****************************************************************************
	// for recycle
	private static final int MAX_POOL_SIZE = 50;

	/**
	 * Head of a singly linked free list threaded through next; sPoolSize counts its entries.
	 */
	private static BloodPressureRecord sPool;
	private static final Object sPoolSync = new Object();
	private static int sPoolSize = 0;

	BloodPressureRecord next;
	/**
	 * Return a new mBloodPressureRecord if one is not available in the queue, otherwise
	 * remove one from the queue.
	 */
	public static BloodPressureRecord obtain() {
		// Pops the head and unlinks it; resetParams then gives the reused record a new id, the
		// current time and empty measurement strings. When the pool is empty, a new instance is
		// built, and its constructor resets it the same way.
		synchronized (sPoolSync) {
			if (sPool != null) {
				BloodPressureRecord m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				m.resetParams();
				return m;
			}
		}
		return new BloodPressureRecord();
	}

	/** Add a mBloodPressureRecord {@link BloodPressureRecord} object to the queue if the queue has free space. */
	@Override
	public void recycle() {
		synchronized (sPoolSync) {
			// Once 50 records are pooled, a recycled record is left for the garbage collector. The
			// caller must stop using a record after recycling it, because a later obtain() may
			// hand it out again.
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
	// end recycle
	// *****************************************************************************
	private BloodPressureRecord() {
	}

	@Override
	public void resetParams() {
		super.resetParams();
		// Empty strings rather than null, so both writers emit an empty value for an unset
		// measurement.
		mBpSystolic = "";
		mBpDiastolic = "";
		mBpPulse = "";
	}

	@Override
	public String getRecordIDKey() {
		return KEY_ID;
	}

	@Override
	public int getRecordType() {
		return 3;
	}

	@Override
	public String getFeature() {
		return FEATURE;
	}

	/**
	 * 将ContentValues中的血压数据库字段解析到Record中
	 * 
	 * @param info
	 */
	private boolean setBloodPressureRecordInfo(ContentValues info) {
		boolean retvalue = false;

		// Only non-null values that differ from the current field replace it and mark the result
		// as changed.
		String value = info.getAsString(KEY_ID);
		if (value != null && !value.equals(mRecordId)) {
			mRecordId = value;
			retvalue = true;
		}

		value = info.getAsString(KEY_BP_SYSTOLIC);
		if (value != null && !value.equals(mBpSystolic)) {
			mBpSystolic = value;
			retvalue = true;
		}

		value = info.getAsString(KEY_BP_DIASTOLIC);
		if (value != null && !value.equals(mBpDiastolic)) {
			mBpDiastolic = value;
			retvalue = true;
		}

		value = info.getAsString(KEY_BP_PULSE);
		if (value != null && !value.equals(mBpPulse)) {
			mBpPulse = value;
			retvalue = true;
		}

		return retvalue;

	}

	/**
	 * 将Cursor中的数据库字段解析到Record中
	 * 
	 * @param cursor
	 */
	private void setBloodPressureRecordInfo(Cursor cursor) {
		// Values are assigned without comparison, and a NULL column sets the field to null.
		try{
		int position = cursor.getColumnIndex(KEY_ID);
		if (position >= 0) {
			mRecordId = cursor.getString(position);
		}

		position = cursor.getColumnIndex(KEY_BP_SYSTOLIC);
		if (position >= 0) {
			mBpSystolic = cursor.getString(position);
		}

		position = cursor.getColumnIndex(KEY_BP_DIASTOLIC);
		if (position >= 0) {
			mBpDiastolic = cursor.getString(position);
		}

		position = cursor.getColumnIndex(KEY_BP_PULSE);
		if (position >= 0) {
			mBpPulse = cursor.getString(position);
		}
		}catch(Exception e){
			// The exception is logged and its stack trace printed, but it does not reach the
			// caller; fields read before the failure keep their new values.
			LogUtils.e(TAG, e);
			
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public boolean setRecordInfo(ContentValues info) {
		boolean retvalue = false;
		if (info == null) {
			return retvalue;
		}

		// Base fields first, then the id and measurements; |= keeps the result true once any part
		// changed.
		retvalue |= super.setRecordInfo(info);

		retvalue |= setBloodPressureRecordInfo(info);

		return retvalue;
	}

	/**
	 * 从BloodPressureRecord获取数据填充到ContentValues中
	 * 
	 * @param info
	 */
	@Override
	public void getRecordInfo(ContentValues info) {
		super.getRecordInfo(info);

		info.put(KEY_ID, mRecordId);
		info.put(KEY_BP_SYSTOLIC, mBpSystolic);
		info.put(KEY_BP_DIASTOLIC, mBpDiastolic);
		info.put(KEY_BP_PULSE, mBpPulse);
	}

	@Override
	public boolean setRecordInfo(Cursor cursor) {
		boolean retvalue = false;
		if (cursor == null) {
			return retvalue;
		}

		retvalue |= super.setRecordInfo(cursor);

		setBloodPressureRecordInfo(cursor);

		// Returns true for any non-null cursor, whether or not a column matched.
		return true;
	}

	/**
	 * 将json中的血压数据解析到Record中
	 * 
	 * @param json
	 */
	@Override
	public boolean setRecordInfo(JSONObject json) {
		boolean retvalue = false;
		if (json == null) {
			return retvalue;
		}

		retvalue |= super.setRecordInfo(json);

		try {
			// getString is called without has(), so a missing key throws JSONException, which is
			// logged and leaves that field unchanged. Separate try blocks let the remaining keys
			// still be read.
			String value = json.getString(KEY_ID);
			if (value != null && !value.equals(mRecordId)) {
				mRecordId = value;
				retvalue = true;
			}
		} catch (JSONException e1) {
			LogUtils.e(TAG, e1);
		}

		try {
			String value = json.getString(KEY_BP_SYSTOLIC);
			if (value != null && !value.equals(mBpSystolic)) {
				mBpSystolic = value;
				retvalue = true;
			}
		} catch (JSONException e1) {
			LogUtils.e(TAG, e1);
		}

		try {
			String value = json.getString(KEY_BP_DIASTOLIC);
			if (value != null && !value.equals(mBpDiastolic)) {
				mBpDiastolic = value;
				retvalue = true;
			}
		} catch (JSONException e1) {
			LogUtils.e(TAG, e1);
		}

		try {
			String value = json.getString(KEY_BP_PULSE);
			if (value != null && !value.equals(mBpPulse)) {
				mBpPulse = value;
				retvalue = true;
			}
		} catch (JSONException e1) {
			LogUtils.e(TAG, e1);
		}

		return retvalue;
	}

	/**
	 * 从BloodPressureRecord获取数据填充到JSONObject中
	 * 
	 * @param json
	 */
	@Override
	public void getRecordInfo(JSONObject json) {
		if (json == null) {
			return;
		}

		super.getRecordInfo(json);

		try {
			// Null fields become empty strings, so every key appears in the output.
			json.put(KEY_ID, mRecordId != null ? mRecordId : "");
			json.put(KEY_BP_SYSTOLIC, mBpSystolic != null ? mBpSystolic : "");
			json.put(KEY_BP_DIASTOLIC, mBpDiastolic != null ? mBpDiastolic : "");
			json.put(KEY_BP_PULSE, mBpPulse != null ? mBpPulse : "");
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
	}

	/**
	 * API Method。<br>
	 * 血压收缩压值 -> 字符串数值。<br>
	 * 
	 * @return 血压收缩压值 -> 字符串数值
	 */
	public String getSystolicPressureValue() {
		return mBpSystolic;
	}

	/**
	 * API Method。<br>
	 * 血压收缩压值 -> 整形数值。<br>
	 * 
	 * @return 血压收缩压值 -> 整形数值
	 */
	public int getSystolicValue() {
		// Parses the stored string, e.g. "120" gives 120; the empty string set by resetParams, or
		// a null read from a cursor, throws NumberFormatException.
		return Integer.valueOf(mBpSystolic);
	}

	/**
	 * API Method。<br>
	 * 血压舒张压值 -> 字符串数值。<br>
	 * 
	 * @return 血压舒张压值 -> 字符串数值
	 */
	public String getDiastolicPressureValue() {
		return mBpDiastolic;
	}

	/**
	 * API Method。<br>
	 * 血压舒张压值 -> 整形数值。<br>
	 * 
	 * @return 血压舒张压值 -> 整形数值
	 */
	public int getDiastolicValue() {
		// Same parsing and failure rule as getSystolicValue.
		return Integer.valueOf(mBpDiastolic);
	}

	/**
	 * API Method。<br>
	 * 脉率值 -> 字符串数值。<br>
	 * 
	 * @return 脉率值 -> 字符串数值
	 */
	public String getPulseValue() {
		return mBpPulse;
	}

	@Override
	public String toString() {
		return "\u046a\u0479\ufffd\ufffd\ufffd\ufffd->\ufffd\ufffd\ufffd\ufffd:" + mBpPulse + ",\ufffd\ufffd\u0479:" + mBpSystolic
				+ ",\ufffd\ufffd\u0479:" + mBpDiastolic;
	}
}
