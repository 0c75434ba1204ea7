/*
 * Holds three integer readings, stored under the keys spo_value, pr_value and hr_value, plus a
 * record id. It copies them to and from ContentValues, Cursor rows and JSONObject, after first
 * letting BaseRecord handle the common fields. The threshold constants are not read anywhere in
 * this class. Instances are pooled: obtain() takes one from a static free list linked through next
 * and guarded by sPoolSync, and recycle() returns it, with at most 50 kept.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CardiographRecord extends BaseRecord {
	private static final String TAG = "CardiographRecord";
	
	public static final String FEATURE = "spo";
    public static final String KEY_ID = "spo_id";
	public static final String KEY_SPO_VALUE = "spo_value";
	public static final String KEY_PR_VALUE = "pr_value";
	public static final String KEY_HR_VALUE = "hr_value";
	public static final int SPO_LOWER_THRESHOLD = 92;
	public static final int SPO_UPPER_THRESHOLD = 100;
	public static final int SPO_NORMAL_THRESHOLD = 95;
	public static final int ECG_LOWER_THRESHOLD = 60;
	public static final int ECG_UPPER_THRESHOLD = 100;
	public static final int ECG_NORMAL_THRESHOLD = 90;
    public static final int ECG_LOWEST_THRESHOLD = 50;
    // 心率值 > 75次/分钟，心率过速
    public static final int PR_UPPER_THRESHOLD = 75;
    // 心率值 < 55次/分钟，心跳缓慢
    public static final int PR_LOWER_THRESHOLD = 55;

	private int mSpoValue;
	private int mPrValue;
	private int mHrValue;
	
	CardiographRecord next;
	private static CardiographRecord sPool;
	private static final Object sPoolSync = new Object();
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 50;

	private CardiographRecord() {
		super();
	}

	/**
	 * Reuses the list head when there is one, clearing it through resetParams() so readings from
	 * its last use cannot carry over; otherwise it allocates a new record.
	 */
	public static CardiographRecord obtain() {
		synchronized (sPoolSync) {
			if (sPool != null) {
				CardiographRecord m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				m.resetParams();
				return m;
			}
		}

		return new CardiographRecord();
	}

	/**
	 * Pushes this record on the free list unless 50 are already pooled, in which case it is left
	 * for the garbage collector. Field values stay until obtain() resets them, and a record must
	 * not be touched or recycled again after this call.
	 */
	public void recycle() {
		synchronized (sPoolSync) {
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
	
	@Override
	public void resetParams() {
		// Base fields are cleared first, then all three readings are set back to 0.
		super.resetParams();
		mSpoValue = 0;
		mPrValue = 0;
		mHrValue = 0;
	}
	
	@Override
	public String getRecordIDKey() {
		return KEY_ID;
	}
	
	@Override
	public int getRecordType() {
		return 0;
	}
	
	@Override
	public String getFeature() {
		return FEATURE;
	}
	
	public void setSpoValue(int spoValue) {
		this.mSpoValue = spoValue;
	}
	
	public void setPrValue(int prValue) {
		this.mPrValue = prValue;
	}
	
	public void setHrValue(int hrValue) {
		this.mHrValue = hrValue;
	}
	
	public int getPrValue() {
		return mPrValue;
	}
	
	public int getHrValue() {
		return mHrValue;
	}
	
	public int getSpoValue() {
		return mSpoValue;
	}
	
	/**
	 * Compares each incoming field with the current one, so the result is true only if something
	 * actually differs. For example, spo_value 97 against a stored 97 changes nothing, while a new
	 * id alone makes it true.
	 */
	private boolean setCardiographRecordInfo(ContentValues values) {
		boolean retvalue = false;

		String idKey = values.getAsString(KEY_ID);
		if (idKey != null && !idKey.equals(mRecordId)) {
			mRecordId = idKey;
			retvalue = true;
		}
		if (values.containsKey(KEY_SPO_VALUE)) {
			int valueInt = values.getAsInteger(KEY_SPO_VALUE);
			if (valueInt != mSpoValue) {
				mSpoValue = valueInt;
				retvalue = true;
			}
		}
		if (values.containsKey(KEY_PR_VALUE)) {
			int valueInt = values.getAsInteger(KEY_PR_VALUE);
			if (valueInt != mPrValue) {
				mPrValue = valueInt;
				retvalue = true;
			}
		}
		if (values.containsKey(KEY_HR_VALUE)) {
			int valueInt  = values.getAsInteger(KEY_HR_VALUE);
			if (valueInt != mHrValue) {
				mHrValue = valueInt;
				retvalue = true;
			}
		}

		return retvalue;
	}

	/**
	 * Overwrites the id and each reading whose column exists, without comparing; a missing column
	 * (index -1) leaves that field as it was. Any exception is logged and its stack trace printed,
	 * so a bad row never reaches the caller.
	 */
	private void setCardiographRecordInfo(Cursor cursor) {
		try {
			int keyIndex = cursor.getColumnIndex(KEY_ID);
			if (keyIndex >= 0) {
				mRecordId = cursor.getString(keyIndex);
			}
			keyIndex = cursor.getColumnIndex(KEY_SPO_VALUE);
			if (keyIndex >= 0) {
				int value = cursor.getInt(keyIndex);
				mSpoValue = value;
			}
			keyIndex = cursor.getColumnIndex(KEY_PR_VALUE);
			if (keyIndex >= 0) {
				int value = cursor.getInt(keyIndex);
				mPrValue = value;
			}
			keyIndex = cursor.getColumnIndex(KEY_HR_VALUE);
			if (keyIndex >= 0) {
				int value = cursor.getInt(keyIndex);
				mHrValue = value;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean setRecordInfo(ContentValues values) {
		if (values == null) return false;

		boolean changed = false;

		changed |= super.setRecordInfo(values);
		changed |= setCardiographRecordInfo(values);

		return changed;
	}
		
	@Override
	public void getRecordInfo(ContentValues values) {
		super.getRecordInfo(values);
		
		values.put(KEY_ID, mRecordId);
		values.put(KEY_SPO_VALUE, mSpoValue);
		values.put(KEY_PR_VALUE, mPrValue);
		values.put(KEY_HR_VALUE, mHrValue);
	}
	
	@Override
	public boolean setRecordInfo(Cursor cursor) {
		if (cursor == null) return false;
		
		boolean retvalue = false;		
		
		retvalue |= super.setRecordInfo(cursor);
		
		// The result is set to true whenever the cursor is non-null, whatever the row held.
		setCardiographRecordInfo(cursor);
		
		retvalue = true;
		return retvalue;
	}
	
	@Override
	public boolean setRecordInfo(JSONObject json) {
		if (json == null) return false;
		
		boolean changed = false;		
		
		changed |= super.setRecordInfo(json);
		
		// Each key sits in its own try, so a missing or non-numeric key is logged and skipped
		// while the remaining keys are still read.
		try {
			String idKey = json.getString(KEY_ID);
			if (idKey != null && !idKey.equals(mRecordId)) {
				mRecordId = idKey;
				changed |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		
		try {
			int valueInt = json.getInt(KEY_SPO_VALUE);
			if (valueInt != mSpoValue) {
				mSpoValue = valueInt;
				changed |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		
		try {
			int valueInt = json.getInt(KEY_PR_VALUE);
			if (valueInt != mPrValue) {
				mPrValue = valueInt;
				changed |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		
		try {
			int valueInt = json.getInt(KEY_HR_VALUE);
			if (valueInt != mHrValue) {
				mHrValue = valueInt;
				changed |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		
		return changed;
	}
	
	@Override
	public void getRecordInfo(JSONObject json) {
		if (json == null) return;
		
		super.getRecordInfo(json);
		
		try {
			// A null id is written as "" so the key is always present in the output.
			json.put(KEY_ID, mRecordId != null?mRecordId:"");
			json.put(KEY_SPO_VALUE, mSpoValue);
			json.put(KEY_PR_VALUE, mPrValue);
			json.put(KEY_HR_VALUE, mHrValue);
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}		
	}
	
	@Override
	public String toString() {
		return "\ufffd\ufffd\ufffd\ufffd\u046a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd->\ufffd\ufffd\ufffd\ufffd:" + mHrValue
				+ ",\ufffd\ufffd\ufffd\ufffd:" + mPrValue + ",\u046a\ufffd\ufffd:" + mSpoValue;
	}
}
