/*
 * Stores and reads the registration and login record in the RegistLogin content provider table,
 * where each row is identified by its login_type column. The two update methods take different
 * column sets from a Regist, either the full user info or just its flag, and write them to the
 * rows whose login_type matches. getAllRegist rebuilds a Regist from the first matching row. A
 * single lazily created instance keeps the first Context passed in.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenlalio.android.common.ui.model.Regist;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

public class RegistLoginDbHelper {
    private static final String TAG = "RegistLoginDbHelper";

    private Context mContext;

    private static RegistLoginDbHelper mInstance = null;

    private RegistLoginDbHelper(Context context) {
        mContext = context;
    }

    /**
     * The context argument matters only on the first call; afterwards the stored instance is
     * returned as is.
     */
    public static RegistLoginDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RegistLoginDbHelper(context);
        }

        return mInstance;
    }

    /**
     * Overwrites the columns filled by getUserInfo in every row whose login_type equals the
     * record's. Returns true whenever the record is non-null, even if no row matched.
     */
    public boolean updateRegistToDb(Regist record) {
        boolean result = false;

        if (record == null) {
            LogUtils.d(TAG, "updateRegistToDb, param is null");
            return result;
        }

        ContentValues values = new ContentValues();
        record.getUserInfo(values);

        String[] selectionArgs = new String[] { record.getLoginType()};

        mContext.getContentResolver().update(Health.RegistLogin.CONTENT_URI, values,
                "login_type=?", selectionArgs);

        result = true;

        return result;
    }

    /**
     * Follows the same update path as updateRegistToDb, but writes only the values that getFlag
     * puts into the ContentValues.
     */
    public boolean updateFlagToDb(Regist record) {
        boolean result = false;

        if (record == null) {
            LogUtils.d(TAG, "updateRegistToDb, param is null");
            return result;
        }

        ContentValues values = new ContentValues();
        record.getFlag(values);

        String[] selectionArgs = new String[] { record.getLoginType()};

        mContext.getContentResolver().update(Health.RegistLogin.CONTENT_URI, values,
                "login_type=?", selectionArgs);

        result = true;

        return result;
    }

    /**
     * The argument is matched against the login_type column, not login_meid. Returns null for a
     * null or empty argument, a null cursor or no matching rows; otherwise it returns a new Regist
     * filled from the first row in _id order.
     */
    public Regist getAllRegist(String meid) {
        Regist record = null;

        if (meid == null || meid.length() == 0) {
            LogUtils.d(TAG, "getAllAlcoholRecord, userId is not a useful param");
            return record;
        }

        String[] selectionArgs = new String[] { meid};

        Cursor cursor = mContext.getContentResolver().query(Health.RegistLogin.CONTENT_URI, null,
                "login_type=?", selectionArgs,
                "_id ASC");

        if (cursor == null) {
            LogUtils.d(TAG, "getAllRegist, query base info return cursor is null");
            return record;
        }

        record = new Regist();

        try {
            int count = cursor.getCount();
            if (count == 0) {
                LogUtils.d(TAG, "getAllRegist, query base info return cursor.getCount is 0");
                return null;
            }

            if (!cursor.moveToFirst()) {
                LogUtils.d(TAG, "getAllRegist, query base info return cursor.moveToFirst return false");
                return null;
            }

            // The loop body always ends with break, so only the lowest _id row is read even when
            // several rows share the login_type.
            for (boolean doNext = cursor.moveToFirst(); doNext; doNext = cursor.moveToNext()) {
                if (cursor != null) {
                    String loginChannel = cursor.getString(cursor
                            .getColumnIndex("login_channel"));
                    String loginId = cursor.getString(cursor
                            .getColumnIndex("login_id"));
                    String loginKey = cursor.getString(cursor
                            .getColumnIndex("login_key"));
                    String loginMeid = cursor.getString(cursor
                            .getColumnIndex("login_meid"));
                    String loginName = cursor.getString(cursor
                            .getColumnIndex("login_name"));
                    String loginType = cursor.getString(cursor
                            .getColumnIndex("login_type"));
                    String loginTime = cursor.getString(cursor
                            .getColumnIndex("login_time"));
                    String loginUrl = cursor.getString(cursor
                              .getColumnIndex("login_head_url"));
                    String sync = cursor.getString(cursor
                            .getColumnIndex("sync"));

                    record.setLoginChannel(StringUtils.getString(loginChannel));
                    record.setLoginId(StringUtils.getString(loginId));
                    record.setLoginKey(StringUtils.getString(loginKey));
                    record.setLoginMeid(StringUtils.getString(loginMeid));
                    record.setLoginType(StringUtils.getString(loginType));
                    // login_time is read as text and parsed here. A null or non-numeric value
                    // throws, the catch logs it, and the returned Regist keeps channel, id, key,
                    // meid and type but has no time, name, head URL or sync.
                    record.setLoginTime(Long.parseLong(loginTime));
                    record.setLoginName(StringUtils.getString(loginName));
                    record.setLoginHeadUrl(StringUtils.getString((loginUrl)));
                    // sync is passed as read, without the StringUtils.getString wrapping that the
                    // other text columns get.
                    record.setSync(sync);

                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            cursor.close();
        }

        return record;
    }
}
