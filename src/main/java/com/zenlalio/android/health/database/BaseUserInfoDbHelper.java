/*
 * Reads and writes the base user-info row for a device model through the content resolver at
 * Health.BaseUserInfo.CONTENT_URI. One lazily built instance keeps the Context from its first
 * getInstance call, and both methods use that Context's resolver. Updates match rows on
 * Build.MODEL. Reads take the model as an argument and fill a BaseUserInfo from the first matching
 * row, adding the device ID and the session stored in AppConfig.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

public class BaseUserInfoDbHelper {
	private static final String TAG = "BaseUserInfoDbHelper";

	private static BaseUserInfoDbHelper mInstance;
	private AppContext mAppContext;
	private Context mContext;

	private BaseUserInfoDbHelper(Context context) {
		mContext = context;
	}

	/**
	 * The first caller's Context is kept for the life of the instance, and contexts passed on
	 * later calls are ignored.
	 */
	public static BaseUserInfoDbHelper getInstance(Context context) {
		if (mInstance == null)
			mInstance = new BaseUserInfoDbHelper(context);
		return mInstance;
	}
	
	/**
	 * Returns true for any non-null argument, however many rows the update changed; it returns
	 * false only for null.
	 */
	public boolean updateBaseInfoToDb(BaseUserInfo baseUserInfo ) {
		boolean bresult = false;
		if (baseUserInfo == null) {
			LogUtils.d( TAG, "updateBaseInfoToDb, param is null");
		} else {
			ContentValues values = new ContentValues();
            baseUserInfo.getUserInfo(values);
			// Only rows whose model column equals this device's Build.MODEL are updated.
			String whereClause = "model=?";
			String[] baseValues = new String[] { Build.MODEL };
			mContext.getContentResolver().update(Health.BaseUserInfo.CONTENT_URI,
					values, whereClause, baseValues);
			bresult = true;
		}
		return bresult;
	}
	
	public BaseUserInfo getUserInfo(String model){
		BaseUserInfo baseUserInfo = null;
		// A null or empty model returns null without querying the resolver.
		if (model == null || model.length() == 0) {
			LogUtils.d(TAG, "getAllAlcoholRecord, userId is not a useful param");
			return baseUserInfo;
		}
		String alcoId = "model=?";
		String[] alcoIdValues = new String[] { model };
		Cursor alcoCursor = mContext.getContentResolver().query(Health.BaseUserInfo.CONTENT_URI,
				null, alcoId, alcoIdValues, "_id ASC");
		if (alcoCursor == null) {
			LogUtils.d(TAG,	"getUserInfo, query base info return cursor is null");
			return baseUserInfo;
		}
		
		// If reading the cursor below throws, this object is still returned, holding only the
		// device ID and session set next.
		baseUserInfo = new  BaseUserInfo();
		
		TelephonyManager mTM;
		mTM = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei;
		// When the telephony service reports no device ID, a fixed fallback string is stored
		// instead.
		if(mTM.getDeviceId()==null){
			szImei = "999999999";
		}else{
			szImei = mTM.getDeviceId();
		}
		baseUserInfo.setDeviceId(StringUtils.getString(szImei));
		
		String session = AppConfig.getUserInfoLocation(mContext).mSession;
		baseUserInfo.setSession(StringUtils.getString(session));
		boolean bcursormove = false;
		// An empty cursor or a failed moveToFirst returns null. The finally block closes the
		// cursor on every path out of the try, including those early returns.
		try {
			int amount = alcoCursor.getCount();
			if (amount == 0) {
				LogUtils.d(TAG,
						"getUserInfo, query base info return cursor.getCount is 0");
				return null;
			}
			bcursormove = alcoCursor.moveToFirst();
			if (!bcursormove) {
				LogUtils.d(
						TAG,
						"getUserInfo, query base info return cursor.moveToFirst return false");
				return null;
			}

			bcursormove = alcoCursor.moveToFirst();
			// The loop body returns after copying one row, so only the first match is used, which
			// is the lowest _id given the ascending sort.
			while (bcursormove) {
				if (alcoCursor != null) {
					String  str = alcoCursor.getString(alcoCursor.getColumnIndex("channel"));
					String  cid = alcoCursor.getString (alcoCursor.getColumnIndex("cid"));
					alcoCursor.getString (alcoCursor.getColumnIndex("model"));
					String birthday = alcoCursor.getString(alcoCursor.getColumnIndex("birthday"));
					int sex = alcoCursor.getInt(alcoCursor.getColumnIndex("sex"));
					String stature = alcoCursor.getString(alcoCursor.getColumnIndex("stature"));
					String weight = alcoCursor.getString(alcoCursor.getColumnIndex("weight"));
					alcoCursor.getString(alcoCursor.getColumnIndex("steptarget"));
					alcoCursor.getString(alcoCursor.getColumnIndex("edittime"));
					String loginid = alcoCursor.getString(alcoCursor.getColumnIndex("loginid"));
					int sync = alcoCursor.getInt(alcoCursor.getColumnIndex("sync"));
					baseUserInfo.setBirthday(birthday);
					baseUserInfo.setCid(cid);
					baseUserInfo.setLonginId(loginid);
					baseUserInfo.setChannel(str);
					baseUserInfo.setSex(sex);
					baseUserInfo.setStature(stature);
					baseUserInfo.setWeight(weight);
					baseUserInfo.setSync(sync);
					return baseUserInfo;
				}
				bcursormove = alcoCursor.moveToNext();
			}

		} catch (Exception e) {
			LogUtils.e(TAG, e);
		} finally {
			alcoCursor.close();
		}
		return baseUserInfo;
	}
	
	
}
