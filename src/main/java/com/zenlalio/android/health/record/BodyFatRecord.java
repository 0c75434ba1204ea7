/*
 * Stores a body composition measurement as nine floats (weight, muscle, adiposerate, visceral fat,
 * moisture, bone, thermal, impedance and BMI) on top of the BaseRecord fields, with the record id
 * under bodyfat_id. It converts them to and from ContentValues, Cursor rows and JSONObject. Each
 * overridden setter applies the base fields first and ORs in its own result. Like
 * BloodPressureRecord, instances come only from obtain(), backed by a static free list of at most
 * 50 that recycle() refills under sPoolSync. This class has no resetParams of its own, so the
 * measurements are never cleared by the pool.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyFatRecord extends BaseRecord {

	private static final String TAG = "BodyFatRecord";

	/**
	 * 身体成分分析ID
	 */
	public static final String KEY_ID = "bodyfat_id";

	/**
	 * 人体脂肪体重值
	 */
	public static final String KEY_WEIGHT = "weight";

	/**
	 * 人体肌肉值
	 */
	public static final String KEY_MUSCLE = "muscle";

	/**
	 * 人体皮下脂肪（皮脂率）值
	 */
	public static final String KEY_ADIPOSERATE = "adiposerate";

	/**
	 * 人体内脏脂肪值
	 */
	public static final String KEY_VISCERALFAT = "visceralfat";

	/**
	 * 人体水分（含水量）值
	 */
	public static final String KEY_MOISTURE = "moisture";

	/**
	 * 人体骨骼值
	 */
	public static final String KEY_BONE = "bone";

	/**
	 * 人体热量（能量）值
	 */
	public static final String KEY_THERMAL = "thermal";

	/**
	 * 人体阻抗值
	 */
	public static final String KEY_IMPEDANCE = "impedance";

	/**
	 * BMI体质指数值
	 */
	public static final String KEY_BMI = "bmi";

	/**
	 * 成年男性女性体脂率下限
	 */
	public static final float MALE_LOWER_THRESHOLD = 0.14f;

	/**
	 * The threshold values are fractions of 1, e.g. 0.17 stands for 17 %.
	 */
	public static final float FAMALE_LOWER_THRESHOLD = 0.17f;

	/**
	 * 成年男性女性体脂率上限
	 */
	public static final float MALE_UPPER_THRESHOLD = 0.24f;

	public static final float FAMALE_UPPER_THRESHOLD = 0.27f;

	public static final String FEATURE = "bodyfat";

	/**
	 * 人体脂肪体重值
	 */
	private float mWeight;

	/**
	 * 人体肌肉值
	 */
	private float mMuscle;

	/**
	 * 人体皮下脂肪（皮脂率）值
	 */
	private float mAdiposerate;

	/**
	 * 人体内脏脂肪值
	 */
	private float mVisceralfat;

	/**
	 * 人体水分（含水量）值
	 */
	private float mMoisture;

	/**
	 * 人体骨骼值
	 */
	private float mBone;

	/**
	 * 人体热量（能量）值
	 */
	private float mThermal;

	/**
	 * 人体阻抗值
	 */
	private float mImpedance;

	/**
	 * BMI体脂指数值
	 */
	private float mBmi;

	// *****************************************************************************
	// for recycle
	private static final int MAX_POOL_SIZE = 50;

	/**
	 * Head of a singly linked free list threaded through next; sPoolSize counts its entries.
	 */
	private static BodyFatRecord sPool;
	private static final Object sPoolSync = new Object();
	private static int sPoolSize = 0;

	BodyFatRecord next;

	/**
	 * Return a new mBodyFatRecord if one is not available in the queue, otherwise
	 * remove one from the queue.
	 */
	public static BodyFatRecord obtain() {
		// Pops the head and unlinks it before handing it out; when the pool is empty, a new record
		// is constructed instead.
		synchronized (sPoolSync) {
			if (sPool != null) {
				BodyFatRecord m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				// Only BaseRecord.resetParams runs here, so a reused record gets a new id and time
				// but keeps the nine measurements from its previous use until they are set again.
				m.resetParams();
				return m;
			}
		}
		return new BodyFatRecord();
	}

	/**
	 * Add a mBodyFatRecord {@link BodyFatRecord} object to the queue if the queue has free space.
	 */
	@Override
	public void recycle() {
		synchronized (sPoolSync) {
			// Once 50 records are pooled, a recycled record is left for the garbage collector. The
			// caller must stop using a record after recycling it, because obtain() may return it
			// to another caller.
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
	// end recycle
	// *****************************************************************************

	private BodyFatRecord() {
	}

	@Override
	public String getRecordIDKey() {
		return KEY_ID;
	}

	@Override
	public int getRecordType() {
		return 4;
	}

	@Override
	public String getFeature() {
		return FEATURE;
	}

	@Override
	public boolean setRecordInfo(ContentValues info) {
		boolean retvalue = false;
		if (info == null) {
			return retvalue;
		}

		retvalue |= super.setRecordInfo(info);

		float fvalue;

		// The id replaces mRecordId only when non-null and different.
		String value = info.getAsString(KEY_ID);
		if (value != null && !value.equals(mRecordId)) {
			mRecordId = value;
			retvalue = true;
		}

		// Each float follows the same pattern: it is read only when the key is present and counts
		// as a change only when it differs.
		if (info.containsKey(KEY_WEIGHT)) {
			// A present key must hold a value convertible to float, since getAsFloat returns null
			// otherwise and unboxing it throws. Because != is used, a NaN in either value always
			// counts as a change.
			fvalue = info.getAsFloat(KEY_WEIGHT);
			if (fvalue != mWeight) {
				mWeight = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_MUSCLE)) {
			fvalue = info.getAsFloat(KEY_MUSCLE);
			if (fvalue != mMuscle) {
				mMuscle = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_ADIPOSERATE)) {
			fvalue = info.getAsFloat(KEY_ADIPOSERATE);
			if (fvalue != mAdiposerate) {
				mAdiposerate = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_VISCERALFAT)) {
			fvalue = info.getAsFloat(KEY_VISCERALFAT);
			if (fvalue != mVisceralfat) {
				mVisceralfat = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_MOISTURE)) {
			fvalue = info.getAsFloat(KEY_MOISTURE);
			if (fvalue != mMoisture) {
				mMoisture = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_BONE)) {
			fvalue = info.getAsFloat(KEY_BONE);
			if (fvalue != mBone) {
				mBone = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_THERMAL)) {
			fvalue = info.getAsFloat(KEY_THERMAL);
			if (fvalue != mThermal) {
				mThermal = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_IMPEDANCE)) {
			fvalue = info.getAsFloat(KEY_IMPEDANCE);
			if (fvalue != mImpedance) {
				mImpedance = fvalue;
				retvalue = true;
			}
		}

		if (info.containsKey(KEY_BMI)) {
			fvalue = info.getAsFloat(KEY_BMI);
			if (fvalue != mBmi) {
				mBmi = fvalue;
				retvalue = true;
			}
		}

		return retvalue;
	}

	/**
	 * 从BodyFatRecord获取数据填充到ContentValues中
	 * 
	 * @param info
	 */
	@Override
	public void getRecordInfo(ContentValues info) {
		// Writes the base columns, the id under bodyfat_id and all nine floats; fields never set
		// are written as 0.
		super.getRecordInfo(info);

		info.put(KEY_ID, mRecordId);

		info.put(KEY_WEIGHT, mWeight);

		info.put(KEY_MUSCLE, mMuscle);

		info.put(KEY_ADIPOSERATE, mAdiposerate);

		info.put(KEY_VISCERALFAT, mVisceralfat);

		info.put(KEY_MOISTURE, mMoisture);

		info.put(KEY_BONE, mBone);

		info.put(KEY_THERMAL, mThermal);

		info.put(KEY_IMPEDANCE, mImpedance);

		info.put(KEY_BMI, mBmi);

	}

	@Override
	public boolean setRecordInfo(Cursor cursor) {
		boolean retvalue = false;
		if (cursor == null) {
			return retvalue;
		}
		// Base columns first; unlike the ContentValues overload, the values below are taken
		// without comparison.
		retvalue |= super.setRecordInfo(cursor);

		int position;

		// Reading any one of these columns sets the result to true, whatever its value.
		position = cursor.getColumnIndex(KEY_WEIGHT);
		if (position >= 0) {
			mWeight = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_MUSCLE);
		if (position >= 0) {
			mMuscle = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_ADIPOSERATE);
		if (position >= 0) {
			mAdiposerate = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_VISCERALFAT);
		if (position >= 0) {
			mVisceralfat = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_MOISTURE);
		if (position >= 0) {
			mMoisture = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_BONE);
		if (position >= 0) {
			mBone = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_THERMAL);
		if (position >= 0) {
			mThermal = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_IMPEDANCE);
		if (position >= 0) {
			mImpedance = cursor.getFloat(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_BMI);
		if (position >= 0) {
			mBmi = cursor.getFloat(position);
			retvalue = true;
		}

		return retvalue;
	}

	/**
	 * 将json中的身体成分分析数据解析到Record中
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

		String value;

		// Each key has its own try block, so a missing or malformed key is logged and the
		// remaining keys are still read.
		try {

			value = json.getString(KEY_ID);
			if (value != null && !value.equals(mRecordId)) {
				mRecordId = value;
				retvalue = true;
			}

		} catch (JSONException e1) {
			LogUtils.e(TAG, e1);
		}

		try {
			// A non-empty string is parsed and assigned, and marks a change even when it equals
			// the current value. A non-numeric string reaches the JSONException catch through
			// parseFloat and leaves the field unchanged.
			value = json.getString(KEY_WEIGHT);
			if (value != null && !value.isEmpty()) {
				mWeight = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_MUSCLE);
			if (value != null && !value.isEmpty()) {
				mMuscle = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_ADIPOSERATE);
			if (value != null && !value.isEmpty()) {
				mAdiposerate = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_VISCERALFAT);
			if (value != null && !value.isEmpty()) {
				mVisceralfat = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_MOISTURE);
			if (value != null && !value.isEmpty()) {
				mMoisture = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_BONE);
			if (value != null && !value.isEmpty()) {
				mBone = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_THERMAL);
			if (value != null && !value.isEmpty()) {
				mThermal = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_IMPEDANCE);
			if (value != null && !value.isEmpty()) {
				mImpedance = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}

		try {
			value = json.getString(KEY_BMI);
			if (value != null && !value.isEmpty()) {
				mBmi = parseFloat(value);
				retvalue = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		return retvalue;
	}

	/**
	 * 从BodyFatRecord获取数据填充到JSONObject中
	 * 
	 * @param json
	 */
	@Override
	public void getRecordInfo(JSONObject json) {
		if (json == null) {
			return;
		}

		super.getRecordInfo(json);

		// A NaN or infinite float makes put throw JSONException, and the catch then skips every
		// key after it.
		try {
			json.put(KEY_ID, mRecordId != null ? mRecordId : "");
			// The float widens to put(String, double), so 0.1f is written as 0.10000000149011612.
			// setRecordInfo(JSONObject) reads it back through getString and Float.valueOf, which
			// rounds it to 0.1f again.
			json.put(KEY_WEIGHT, mWeight);
			json.put(KEY_MUSCLE, mMuscle);
			json.put(KEY_ADIPOSERATE, mAdiposerate);
			json.put(KEY_VISCERALFAT, mVisceralfat);
			json.put(KEY_MOISTURE, mMoisture);
			json.put(KEY_BONE, mBone);
			json.put(KEY_THERMAL, mThermal);
			json.put(KEY_IMPEDANCE, mImpedance);
			json.put(KEY_BMI, mBmi);
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
	}

	/**
	 * API Method。<br>
	 * 人体脂肪体重值。<br>
	 * 
	 * @return 人体脂肪体重值
	 */
	public float getWeight() {
		return mWeight;
	}

	/**
	 * API Method。<br>
	 * 人体肌肉值。<br>
	 * 
	 * @return 人体肌肉值
	 */
	public float getMuscle() {
		return mMuscle;
	}

	/**
	 * API Method。<br>
	 * 人体皮下脂肪（皮脂率）值。<br>
	 * 
	 * @return 人体皮下脂肪（皮脂率）值
	 */
	public float getAdiposerate() {
		return mAdiposerate;
	}

	/**
	 * API Method。<br>
	 * 人体内脏脂肪值。<br>
	 * 
	 * @return 人体内脏脂肪值
	 */
	public float getVisceralfat() {
		return mVisceralfat;
	}

	/**
	 * API Method。<br>
	 * 人体水分（含水量）值。<br>
	 * 
	 * @return 人体水分（含水量）值
	 */
	public float getMoisture() {
		return mMoisture;
	}

	/**
	 * API Method。<br>
	 * 人体骨骼值。<br>
	 * 
	 * @return 人体骨骼值
	 */
	public float getBone() {
		return mBone;
	}

	/**
	 * API Method。<br>
	 * 人体热量（能量）值。<br>
	 * 
	 * @return 人体热量（能量）值
	 */
	public float getThermal() {
		return mThermal;
	}

	/**
	 * API Method。<br>
	 * 人体阻抗值。<br>
	 * 
	 * @return 人体阻抗值
	 */
	public float getImpedance() {
		return mImpedance;
	}

	/**
	 * API Method。<br>
	 * BMI体脂指数值。<br>
	 * 
	 * @return BMI体脂指数值
	 */
	public float getBIM() {
		return mBmi;
	}

	/**
	 * Rewraps NumberFormatException as JSONException so the setter's existing catch blocks also
	 * handle bad numbers; e.g. "72.5" returns 72.5f, while "abc" throws.
	 */
	private static float parseFloat(String value) throws JSONException {
		try {
			return Float.valueOf(value);
		} catch (NumberFormatException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "\ufffd\ufffd\u05ac\ufffd\ufffd\ufffd\ufffd->\ufffd\ufffd\ufffd\ufffd:" + mWeight
				+ ",\ufffd\ufffd\ufffd\ufffd:" + mMuscle + ",\u05ac\ufffd\ufffd\ufffd\ufffd:" + mAdiposerate
				+ ",\ufffd\ufffd\ufffd\ufffd\u05ac\ufffd\ufffd:" + mVisceralfat
				+ ",\ufffd\ufffd\ufffd\ufffd\u02ee\ufffd\ufffd:" + mMoisture + ",\ufffd\ufffd\ufffd\ufffd:" + mBone
				+ ",\ufffd\ufffd\ufffd\ufffd:" + mThermal + ",\ufffd\u8ff9:" + mImpedance
				+ ",BMI\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b8\ufffd\ufffd:" + mBmi;
	}

}
