/*
 * Holds one integer reading and its record id on top of the common fields handled by BaseRecord,
 * and copies them to and from ContentValues, Cursor rows and JSONObject. Each setter calls the
 * BaseRecord version first and ORs its changed flag with its own. Records come from obtain(),
 * which reuses instances from a static free list linked through next and guarded by sPoolSync, and
 * go back with recycle().
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CORecord extends BaseRecord {
    public static final String FEATURE = "co";
    public static final String KEY_CO_VALUE = "co_value";
    public static final String KEY_ID = "co_id";
    public static final String KEY_CO_COOLYUN = "coolyun_id";
    public static final int AQ_LEVEL_GOOD = 0;
    public static final int AQ_LEVEL_BAD = 1;
    public static final int AQ_LEVEL_DANGEROUS = 2;
    public static final int AQ_LEVEL_COUNT = 3;
	private static final String TAG = "CORecord";
	
	private int mCOValue;
	
	CORecord next;
	private static CORecord sPool;
	private static final Object sPoolSync = new Object();
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 50;

	private CORecord() {
		super();
	}

	/**
	 * Pops the list head under the lock and clears it through resetParams() before handing it out;
	 * an empty list means a new record is built outside the lock.
	 */
	public static CORecord obtain() {
		synchronized (sPoolSync) {
			if (sPool != null) {
				CORecord m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				m.resetParams();
				return m;
			}
		}

		return new CORecord();
	}

	/**
	 * Zeroes the reading and pushes this record on the list; once 50 are pooled, further records
	 * are just dropped. A recycled record must not be used or recycled again, or the list would
	 * link it twice.
	 */
	public void recycle() {
		mCOValue = 0;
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
		return 6;
	}
	
	@Override
	public String getFeature() {
		return FEATURE;
	}
	
	@Override
	public boolean setRecordInfo(ContentValues values) {
		if (values == null) return false;

		boolean changed = false;
		
		changed |= super.setRecordInfo(values);
		
		String idKey = values.getAsString(KEY_ID);
		// The id counts as a change only when present and different, so repeating the current id
		// leaves the flag false.
		if (idKey != null && !idKey.equals(mRecordId)) {
			mRecordId = idKey;
			changed |= true;
		}
		if (values.containsKey(KEY_CO_VALUE)) {
			int valueInt = values.getAsInteger(KEY_CO_VALUE);
			if (valueInt != mCOValue) {
				mCOValue = valueInt;
				changed |= true;
			}
		}
		
		return changed;
	}
	
	@Override
	public void getRecordInfo(ContentValues values) {
		super.getRecordInfo(values);
		
		values.put(KEY_ID, mRecordId);
		values.put(KEY_CO_COOLYUN, mUserId);
		values.put(KEY_CO_VALUE, mCOValue);
	}
	
	@Override
	public boolean setRecordInfo(Cursor cursor) {
		if (cursor == null) return false;
		
		boolean changed = false;		
		
		changed |= super.setRecordInfo(cursor);
		
		int keyIndex = cursor.getColumnIndex(KEY_ID);
		// Cursor columns are copied without comparing, so any present column marks a change;
		// absent columns (index -1) keep their values.
		if (keyIndex >= 0) {
			mRecordId = cursor.getString(keyIndex);
			changed |= true;
		}
		keyIndex = cursor.getColumnIndex(KEY_CO_VALUE);
		if (keyIndex >= 0) {
			mCOValue = cursor.getInt(keyIndex);
			changed |= true;
		}
		
		return changed;
	}
	
	@Override
	public boolean setRecordInfo(JSONObject json) {
		if(json == null){
			return false;
		}
		
		boolean changed = false;		
		
		changed |= super.setRecordInfo(json);
		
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
			// Read as text and parsed as a float so decimal input is accepted, then truncated:
			// "12.7" becomes 12. A missing key or bad number is logged and the old value kept.
			String value = json.getString(KEY_CO_VALUE);
			if (value != null && !value.isEmpty()) {
				float fvalue = Float.valueOf(value);
				mCOValue = (int)fvalue;
				changed |= true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		} catch (NumberFormatException e) {
			LogUtils.e(TAG, e);
		}
		
		return changed;
	}
	
	@Override
	public void getRecordInfo(JSONObject json) {
		if(json == null){
			return;
		}
		
		super.getRecordInfo(json);
		
		try {
			// A null id is written as "", and the reading goes out as a float, so 12 becomes 12.0.
			json.put(KEY_ID, mRecordId != null?mRecordId:"");
			json.put(KEY_CO_COOLYUN, mUserId);
			json.put(KEY_CO_VALUE, (float)mCOValue);
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
	}
	
	public int getCOValue() {
		return mCOValue;
	}
	
	@Override
	public String toString() {
		return "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd->\ufffd\ufffd\ufffd\ufffd\u05b5:" + mCOValue;
	}
}
