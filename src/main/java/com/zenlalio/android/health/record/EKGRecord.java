/*
 * Holds five integer results, stored under the keys hr_value, hrv, heartage, relaxation and risk,
 * plus a record id. It copies them to and from ContentValues, Cursor rows and JSONObject, after
 * first letting BaseRecord handle the common fields. Each setter ORs the BaseRecord result with
 * its own. Records are pooled through a static free list linked by next and guarded by sPoolSync:
 * obtain() reuses and resets one, and recycle() gives it back, with at most 50 kept.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EKGRecord extends BaseRecord {
	private static final String TAG = "EKGRecord";
	
	public static final String FEATURE = "ekg";
    public static final String KEY_ID = "ekg_id";
	public static final String KEY_HR_VALUE = "hr_value";
	public static final String KEY_HRV_VALUE = "hrv";
	public static final String KEY_HRAGE_VALUE = "heartage";
	public static final String KEY_RELAX_VALUE = "relaxation";
	public static final String KEY_RISK_VALUE = "risk";
	public static final int ECG_LOWER_THRESHOLD = 60;
	public static final int ECG_UPPER_THRESHOLD = 100;
	
	private int mHrValue;
	private int mHrvValue;
	private int mHeartAge;
	private int mRelax;
	private int mRisk;
	
	EKGRecord next;
	private static EKGRecord sPool;
	private static final Object sPoolSync = new Object();
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 50;

	private EKGRecord() {
		super();
	}

	/**
	 * Takes the list head under the lock and clears it with resetParams() before returning it, so
	 * no result from an earlier use remains. A new record is created only when the list is empty.
	 */
	public static EKGRecord obtain() {
		synchronized (sPoolSync) {
			if (sPool != null) {
				EKGRecord m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				m.resetParams();
				return m;
			}
		}

		return new EKGRecord();
	}

	/**
	 * Links this record in front of the list when fewer than 50 are pooled; beyond that it is
	 * dropped. After this call the caller must neither use the record nor recycle it again, since
	 * a second push would make the list hold it twice.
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
		// Clears the base fields first, then zeroes all five results, the state obtain() relies on
		// for every reused record.
		super.resetParams();
		mHrValue = 0;
		mHrvValue = 0;
		mHeartAge = 0;	
		mRelax = 0;
		mRisk = 0;
	}

	@Override
	public String getRecordIDKey() {
		return KEY_ID;
	}
	
	@Override
	public int getRecordType() {
		return 5;
	}
	
	@Override
	public String getFeature() {
		return FEATURE;
	}
	
	/**
	 * Each field is taken only when its key is present and its value differs from the stored one.
	 * For example, hr_value 72 against a stored 72 and risk 2 against a stored 1 gives true, with
	 * only mRisk updated.
	 */
	private boolean setEKGRecordInfo(ContentValues values) {
		boolean retvalue = false;
		
		String idKey = values.getAsString(KEY_ID);
		if (idKey != null && !idKey.equals(mRecordId)) {
			mRecordId = idKey;
			retvalue = true;
		}
		if (values.containsKey(KEY_HR_VALUE)) {
			int valueInt = values.getAsInteger(KEY_HR_VALUE);
			if (valueInt != mHrValue) {
				mHrValue = valueInt;
				retvalue = true;
			}
		}
		if (values.containsKey(KEY_HRV_VALUE)) {
			int valueInt = values.getAsInteger(KEY_HRV_VALUE);
			if (valueInt != mHrvValue) {
				mHrvValue = valueInt;
				retvalue = true;
			}
		}
		if (values.containsKey(KEY_HRAGE_VALUE)) {
			int valueInt = values.getAsInteger(KEY_HRAGE_VALUE);
			if (valueInt != mHeartAge) {
				mHeartAge = valueInt;
				retvalue = true;
			}
		}
		if (values.containsKey(KEY_RELAX_VALUE)) {
			int valueInt = values.getAsInteger(KEY_RELAX_VALUE);
			if (valueInt != mRelax) {
				mRelax = valueInt;
				retvalue = true;
			}
		}
		if (values.containsKey(KEY_RISK_VALUE)) {
			int valueInt = values.getAsInteger(KEY_RISK_VALUE);
			if (valueInt != mRisk) {
				mRisk = valueInt;
				retvalue = true;
			}
		}
		
		return retvalue;
	}
	
	/**
	 * Copies the id and each result whose column is in the row, without comparing; an absent
	 * column (index -1) keeps the current value. Errors are logged and their stack traces printed
	 * instead of being thrown, so a partly read row can remain.
	 */
	private void setEKGRecordInfo(Cursor cursor) {
		try {
			int keyIndex = cursor.getColumnIndex(KEY_ID);
			if (keyIndex >= 0) {
				mRecordId = cursor.getString(keyIndex);
			}
			keyIndex = cursor.getColumnIndex(KEY_HR_VALUE);
			if (keyIndex >= 0) {
				mHrValue = cursor.getInt(keyIndex);
			}
			keyIndex = cursor.getColumnIndex(KEY_HRV_VALUE);
			if (keyIndex >= 0) {
				mHrvValue = cursor.getInt(keyIndex);
			}
			keyIndex = cursor.getColumnIndex(KEY_HRAGE_VALUE);
			if (keyIndex >= 0) {
				mHeartAge = cursor.getInt(keyIndex);
			}
			keyIndex = cursor.getColumnIndex(KEY_RELAX_VALUE);
			if (keyIndex >= 0) {
				mRelax = cursor.getInt(keyIndex);
			}
			keyIndex = cursor.getColumnIndex(KEY_RISK_VALUE);
			if (keyIndex >= 0) {
				mRisk = cursor.getInt(keyIndex);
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
		
		boolean retvalue = false;
		
		retvalue |= super.setRecordInfo(values);
		retvalue |= setEKGRecordInfo(values);
		
		return retvalue;
	}
	
	@Override
	public void getRecordInfo(ContentValues values) {
		super.getRecordInfo(values);
		
		values.put(KEY_ID, mRecordId);
		values.put(KEY_HR_VALUE, mHrValue);
		values.put(KEY_HRV_VALUE, mHrvValue);
		values.put(KEY_HRAGE_VALUE, mHeartAge);
		values.put(KEY_RELAX_VALUE, mRelax);
		values.put(KEY_RISK_VALUE, mRisk);
	}
		
	@Override
	public boolean setRecordInfo(Cursor cursor) {
		if (cursor == null) return false;
		
		boolean retvalue = false;		
		
		retvalue |= super.setRecordInfo(cursor);
		
		// The cursor path reports true for any non-null cursor, even when no column matched.
		setEKGRecordInfo(cursor);
		
		retvalue = true;
		return retvalue;
	}
	
	@Override
	public boolean setRecordInfo(JSONObject json) {
		if (json == null) return false;
	
		boolean retvalue = false;		
		
		retvalue |= super.setRecordInfo(json);
		
		// Every key is read in its own try, so a missing or non-numeric entry is logged and the
		// other keys are still applied. A value is stored and flagged only when it differs from
		// the current one.
		try {
			String idKey = json.getString(KEY_ID);
			if (idKey != null && !idKey.equals(mRecordId)) {
				mRecordId = idKey;
				retvalue |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			int value = json.getInt(KEY_HR_VALUE);
			if(value != mHrValue) {
				mHrValue = value;
				retvalue |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			int value = json.getInt(KEY_HRV_VALUE);
			if(value != mHrvValue) {
				mHrvValue = value;
				retvalue |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			int value = json.getInt(KEY_HRAGE_VALUE);
			if(value != mHeartAge) {
				mHeartAge = value;
				retvalue |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			int value = json.getInt(KEY_RELAX_VALUE);
			if(value != mRelax) {
				mRelax = value;
				retvalue |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			int value = json.getInt(KEY_RISK_VALUE);
			if(value != mRisk) {
				mRisk = value;
				retvalue |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		
		return retvalue;
	}
	
	@Override
	public void getRecordInfo(JSONObject json) {
		if (json == null) return;
		
		super.getRecordInfo(json);
		
		try {
			// A null id is written as "" so the key is always present, and each result is written
			// as a plain integer.
			json.put(KEY_ID, mRecordId != null?mRecordId:"");
			json.put(KEY_HR_VALUE, mHrValue);
			json.put(KEY_HRV_VALUE, mHrvValue);
			json.put(KEY_HRAGE_VALUE, mHeartAge);
			json.put(KEY_RELAX_VALUE, mRelax);
			json.put(KEY_RISK_VALUE, mRisk);
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
	}
	
	public int getHrValue() {
		return mHrValue;
	}
	
	public int getHRVValue() {
		return mHrvValue;
	}
	
	public int getHeartAge() {
		return mHeartAge;
	}
	
	public int getRelaxationLevel() {
		return mRelax;
	}
	
	public int getRiskLevel() {
		return mRisk;
	}
	
	@Override
	public String toString() {
		return "\ufffd\u0135\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd->\ufffd\ufffd\ufffd\ufffd:" + mHrValue
				+ ",\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd:" + mHrvValue
				+ ",\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + mHeartAge
				+ ",\ufffd\ufffd\ufffd\u0276\u0235\u023c\ufffd:" + mRelax
				+ ",\ufffd\ufffd\ufffd\u0ca1\ufffd\ufffd\ufffd\u0575\u023c\ufffd:" + mRisk;
	}
}
