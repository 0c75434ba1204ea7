/*
 * Holds the fields every health record shares: user id, creation time in milliseconds, a
 * device-generated record id, and the sync and deleted flags. It copies them to and from
 * ContentValues, Cursor rows and JSONObject. Subclasses override each setRecordInfo and
 * getRecordInfo overload, call the base version first, then handle their own keys, and OR the
 * results so true means something was set. The constructor calls resetParams, so a new instance
 * starts with a fresh record id, the current time, sync 1 and deleted 0.
 */
package com.zenlalio.android.health.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRecord {
	/**
	 * 用户ID
	 */
	public static final String KEY_USER_ID = "user_id";
	/**
	 * 记录创建时间
	 */
	public static final String KEY_CREATE_TIME = "create_time";
	/**
	 * 记录是否需要同步
	 */
	public static final String KEY_NEED_SYNC = "sync";
	/**
	 * 记录是否删除
	 */
	public static final String KEY_DELETED = "deleted";

	private static final String TAG = "BaseRecord";

	/**
	 * Shared by every instance of every subclass; only getCreateTime uses it.
	 */
	protected static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 用户ID
	 */
	protected String mUserId;
	
	/**
	 * 记录创建时间，单位：毫秒
	 */
	protected long mCreateTimeMs;
	/**
	 * 记录ID，由设备生成
	 */
	protected String mRecordId;
	/**
	 * 记录是否需要同步，取值：0不需要同步， >0需要同步，默认为1
	 */
	protected int mNeedUpdate = 0;
	/**
	 * 记录是否删除，0：未删除，1：已删除
	 */
	protected int mIsDeleted = 0;

	public BaseRecord() {
		// resetParams is overridable, so a subclass override runs here before the subclass
		// constructor body, and the field initializer of 0 for mNeedUpdate is replaced by 1 at
		// this point.
		resetParams();
	}

	/**
	 * Key under which a subclass stores mRecordId; BloodPressureRecord and BodyFatRecord return
	 * their own KEY_ID.
	 */
	abstract public String getRecordIDKey();

	/**
	 * Numeric code per subclass: 3 for BloodPressureRecord, 4 for BodyFatRecord.
	 */
	abstract public int getRecordType();
	
	abstract public void recycle();
	
	abstract public String getFeature();

	/**
	 * The pooled obtain() methods call this before handing out a reused instance, so the old
	 * record id and time are replaced, not carried over.
	 */
	public void resetParams() {
		mUserId = null;
		mRecordId = generateRecordId();
		mCreateTimeMs = System.currentTimeMillis();
		mNeedUpdate = 1;
		mIsDeleted = 0;
	}

	public void setUpdateFlag(boolean needupdate) {
		if (needupdate) {
			mNeedUpdate = 1;
		} else {
			mNeedUpdate = 0;
		}
	}
	
	/**
	 * Any positive value counts as needing sync, while isDeleted accepts only exactly 1, so a
	 * stored 2 reads as needing sync but not deleted.
	 */
	public boolean isNeedUpdate() {
		if (mNeedUpdate > 0)
			return true;
		else
			return false;
	}

	public void setDeletedFlag(boolean isdeleted) {
		if (isdeleted) {
			mIsDeleted = 1;
		} else {
			mIsDeleted = 0;
		}
	}

	public boolean isDeleted() {
		if (mIsDeleted == 1)
			return true;
		else
			return false;
	}

	/**
	 * Keeps a UUID prefix one character shorter than the octal millisecond time and appends that
	 * time; e.g. a 14-digit octal time keeps 13 UUID characters, giving a 27-character id.
	 */
	public static String generateRecordId() {
		String uuidString = UUID.randomUUID().toString();
		String timeString = Long.toOctalString(System.currentTimeMillis());
		return uuidString.substring(0, timeString.length() - 1) + timeString;
	}

	/**
	 * API Method。<br>
	 * 
	 * @param userid
	 *            用户ID
	 */
	public void setUserId(String userid) {
		mUserId = userid;
	}

	/**
	 * API Method。<br>
	 * 
	 * @param ms
	 *            记录创建时间，单位：毫秒
	 */
	public void setCreateTime(long ms) {
		mCreateTimeMs = ms;
	}

	/**
	 * API Method。<br>
	 * 
	 * @return 获取记录ID
	 */
	public String getRecordId() {
		return mRecordId;
	}

	public void setmRecordId(String mRecordId) {
		this.mRecordId = mRecordId;
	}

	/**
	 * API Method。<br>
	 * 
	 * @return 用户ID
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * API Method。<br>
	 * 
	 * @return 创建时间毫秒值
	 */
	public long getCreateTimeMS() {
		return mCreateTimeMs;
	}

	/**
	 * API Method。<br>
	 * 
	 * @return 数据创建时间
	 */
	public String getCreateTime() {
		// Uses the shared yyyy-MM-dd HH:mm:ss pattern in the default time zone and locale.
		Date date = new Date(mCreateTimeMs);
		String timestring = mDateFormat.format(date);
		return timestring;
	}

	/**
	 * 将ContentValues中的数据库字段解析到Record中
	 * 
	 * @param info
	 */
	public boolean setRecordInfo(ContentValues info) {
		// Returns true only when a value differs from the current one; the sync and deleted flags
		// are not read from ContentValues.
		boolean retvalue = false;

		// A missing or null user id leaves mUserId as it is rather than clearing it.
		String value = info.getAsString(KEY_USER_ID);
		if (value != null && (!value.equals(mUserId))) {
			mUserId = value;
			retvalue = true;
		}

		if (info.containsKey(KEY_CREATE_TIME)) {
			// A present value must convert to a long, because getAsLong returns null otherwise and
			// unboxing it throws.
			long time = info.getAsLong(KEY_CREATE_TIME);
			if (time != mCreateTimeMs) {
				mCreateTimeMs = time;
				retvalue = true;
			}
		}
		return retvalue;
	}

	/**
	 * 从Record获取数据填充到ContentValues中
	 * 
	 * @param info
	 */
	public void getRecordInfo(ContentValues info) {
		// Writes both flags, which setRecordInfo(ContentValues) does not read back.
		info.put(KEY_USER_ID, mUserId);
		info.put(KEY_CREATE_TIME, mCreateTimeMs);

		info.put(KEY_NEED_SYNC, mNeedUpdate);
		info.put(KEY_DELETED, mIsDeleted);
	}

	/**
	 * 从Record获取更新相关数据填充到ContentValues中
	 * 
	 * @param info
	 */
	public void getUpdateInfo(ContentValues info) {
		info.put(KEY_NEED_SYNC, mNeedUpdate);
	}

	/**
	 * 将Cursor中的数据库字段解析到Record中
	 * 
	 * @param cursor
	 */
	public boolean setRecordInfo(Cursor cursor) {
		// Unlike the ContentValues overload, this reads all four columns and reports true as soon
		// as any column exists, whether or not its value differs.
		boolean retvalue = false;

		int position = cursor.getColumnIndex(KEY_USER_ID);

		if (position >= 0) {
			mUserId = cursor.getString(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_CREATE_TIME);
		if (position >= 0) {
			mCreateTimeMs = cursor.getLong(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_DELETED);
		if (position >= 0) {
			mIsDeleted = cursor.getInt(position);
			retvalue = true;
		}

		position = cursor.getColumnIndex(KEY_NEED_SYNC);
		if (position >= 0) {
			mNeedUpdate = cursor.getInt(position);
			retvalue = true;
		}

		return retvalue;
	}

	/**
	 * 将json中的数据解析到Record中
	 * 
	 * @param json
	 */
	public boolean setRecordInfo(JSONObject json) {
		boolean retvalue = false;

		// Separate try blocks, so a failure on the user id does not stop the creation time from
		// being read.
		try {
			if (json.has(KEY_USER_ID)) {
				String value = json.getString(KEY_USER_ID);
				if (value != null && (!value.equals(mUserId))) {
					mUserId = value;
					retvalue = true;
				}
			}
		} catch (JSONException e1) {
			LogUtils.e(TAG, e1);
		}

		try {
			if (json.has(KEY_CREATE_TIME)) {
				// Read as a digit string, matching what getRecordInfo(JSONObject) writes; an empty
				// string is skipped and a non-numeric one is logged, leaving the time unchanged.
				String value = json.getString(KEY_CREATE_TIME);
				if (value != null && !value.isEmpty()) {
					long setTime = Long.valueOf(value);
					if (setTime != mCreateTimeMs) {
						mCreateTimeMs = setTime;
						retvalue = true;
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		} catch (NumberFormatException e) {
			LogUtils.e(TAG, e);
		}

		return retvalue;
	}

	/**
	 * 从Record获取数据填充到JSONObject中
	 * 
	 * @param json
	 */
	public void getRecordInfo(JSONObject json) {
		try {
			// A null user id is written as an empty string, so the key is always present, and the
			// time is written as a decimal string.
			json.put(KEY_USER_ID, mUserId != null ? mUserId : "");
			json.put(KEY_CREATE_TIME, Long.toString(mCreateTimeMs));
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
	}

	@Override
	public String toString() {
		return "\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd:" + getCreateTime() + ",\ufffd\u00fb\ufffdID:" + mUserId;
	}
}
