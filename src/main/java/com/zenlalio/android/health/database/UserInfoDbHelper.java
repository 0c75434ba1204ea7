/*
 * Reads and writes user profiles in the role-detail table behind Health.RoleDetail.CONTENT_URI,
 * converting between User objects and ContentValues or cursor rows through User.getUserInfo and
 * User.setUserInfo. Updates, deletes and single lookups are keyed by user_id, while getAllUser
 * selects by coolyun_id and sorts by order_num. One shared instance from getInstance holds the
 * Context used for every resolver call. deleteUser also clears the user's rows held by four other
 * record helpers.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class UserInfoDbHelper {
    private static final String TAG = "UserInfoDbHelper";
    private Context mContext;
    private static UserInfoDbHelper mInstance;
    
    private UserInfoDbHelper(Context c) {
        mContext = c;
    }
    
    /**
     * Creates the single instance lazily; the Context from the first call is kept, and later
     * arguments are ignored.
     */
    public static UserInfoDbHelper getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new UserInfoDbHelper(c);
        } 
        return mInstance; 
    }
    
    /**
     * Returns null when coolYunId is null or empty, the cursor is null or no row matches. Rows for
     * which setUserInfo returns false are left out, and an exception in the loop returns the users
     * read so far.
     */
    public ArrayList<User> getAllUser(String coolYunId) {
        if (coolYunId == null || coolYunId.length() == 0) {
            LogUtils.d(TAG, "getAllUser, coolYunId is not a useful param");
            return null;
        }
        final String selection = "coolyun_id=?";
        String[] selectionArgs = new String[] {
                coolYunId
        };
        String sortOrder = "order_num ASC";
        final Cursor cursor = mContext.getContentResolver().query(
                Health.RoleDetail.CONTENT_URI, null, selection, selectionArgs,
                sortOrder);
        ArrayList<User> list = null;
        if (cursor == null) {
            LogUtils.d(TAG, "getAllUser, query base info return cursor is null");
            return list;
        } else {
            list = new ArrayList<User>();
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    LogUtils.d(TAG, "getAllUser, query base info return cursor.getCount is 0");
                    return null;
                }
                if (!cursor.moveToFirst()) {
                    LogUtils.d(TAG, "getAllUser, query base info return cursor.moveToFirst return false");
                    return null;
                }
                for (boolean bcursormove = cursor.moveToFirst(); bcursormove; bcursormove = cursor.moveToNext()) {
                    User user = User.obtain((ContentValues)null);
                    if (user.setUserInfo(cursor)) {
                        list.add(user);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
            // The logged size can be lower than the cursor's row count, because rejected rows are
            // not added.
            LogUtils.d(TAG,
                    "getAllUser(" + coolYunId + "), loaded " + list.size() + " user's info from db!");
        }
        return list;
    }
    
    /**
     * True only means that user was non-null, since the provider's insert result is not checked.
     */
    public boolean addUserToDb(User user) {
        LogUtils.d(TAG, "addUserToDb()");

        if (user == null) {
            LogUtils.d(TAG, "addUserToDb, param is null");
            return false;
        } else {
            ContentValues info = new ContentValues();
            user.getUserInfo(info);
            mContext.getContentResolver().insert(Health.RoleDetail.CONTENT_URI, info);
        }
        return true;
    }

    /**
     * Overwrites the row whose user_id matches user.getUserId() with every field that getUserInfo
     * writes. If no row matches, nothing changes and true is still returned.
     */
    public boolean updateUserToDb(User user) {
        LogUtils.d(TAG, "updateUserToDb()");

        if (user == null) {
            LogUtils.d(TAG, "updateUserToDb, param is null");
            return false;
        } else {
            ContentValues info = new ContentValues();
            user.getUserInfo(info);
            String selection = "user_id=?";
            String[] selectionArgs = new String[]{
                    user.getUserId()
            };
            mContext.getContentResolver().update(Health.RoleDetail.CONTENT_URI, info, selection,
                    selectionArgs);
        }
        return true;
    }

    /**
     * Works like updateUserToDb, except the stored coolyun_id becomes zalreLorId instead of
     * tempUser's value. This moves the row under that id, so getAllUser(zalreLorId) will include
     * it afterwards.
     */
    public boolean updateTempUserToDb(User tempUser, String zalreLorId) {
        LogUtils.d(TAG, "updateTempUserToDb()");

        if (tempUser == null || zalreLorId == null) {
            LogUtils.d(TAG, "updateTempUserToDb, param is null");
            return false;
        } else {
            ContentValues info = new ContentValues();
            tempUser.getUserInfo(info);
            info.remove("coolyun_id");
            Log.e(TAG,"remove:"+info.get("coolyun_id"));
            info.put("coolyun_id",zalreLorId);
            Log.e(TAG,"reset:"+info.get("coolyun_id"));
            String selection = "user_id=?";
            String[] selectionArgs = new String[]{
                    tempUser.getUserId()
            };
            mContext.getContentResolver().update(Health.RoleDetail.CONTENT_URI, info, selection, selectionArgs);
        }
        return true;

    }


    /**
     * Deletes the role-detail row first, then the user's rows through the select, ES, step and
     * alcohol helpers. If the provider delete throws, false is returned and those helpers are
     * never called. Exceptions from the helpers are not caught here.
     */
    public boolean deleteUser(String userId) {
        LogUtils.d(TAG, "deleteUser("+userId+")");
        if (userId == null) {
            return false;
        }
        String selection = "user_id=?";
        String[] selectionArgs = new String[]{
                userId
        };
        try {
            mContext.getContentResolver().delete(Health.RoleDetail.CONTENT_URI, selection, selectionArgs);
        } catch (Exception e){
            Log.e(TAG,"deleteUser get Exception" + e.getMessage());
            return false;
        }

        SelectRecordDbHelper.getInstance(mContext).deleteUserFromSelectDb(userId);
        ESRecordDbHelper.getInstance(mContext).deleteUserFromESDb(userId);
        StepRecordDbHelper.getInstance(mContext).deleteUserFromStepDb(userId);
        AlcoholRecordDbHelper.getInstance(mContext).deleteUserFromStepDb(userId);

        return true;
    }

    /**
     * Starts from the User that UserManager.getUserById returns, or a blank one, and overwrites it
     * with the row's columns. Returns null when the cursor is null or no row matches. If an
     * exception occurs after the User is chosen, that User is returned with the row not applied,
     * or only partly applied.
     */
    public User getUserFromDb(String userId) {
        LogUtils.d(TAG, "getUserFromDb("+userId+")");
        String selection = "user_id=?";
        String[] selectionArgs = new String[] {
                userId
        };
        final Cursor cursor = mContext.getContentResolver().query(
                Health.RoleDetail.CONTENT_URI, null, selection, selectionArgs,
                null);
        User user = null;
        if (cursor == null) {
            LogUtils.d(TAG, "getUserFromDb, query base info return cursor is null");
            return user;
        } else {
            try {
                // The User is chosen before the row count is checked, so an empty result still
                // returns null even when UserManager knows this id.
                user = UserManager.getInstance(mContext).getUserById(userId);
                if (user == null) {
                    user = User.obtain((String)null);
                }
                int count = cursor.getCount();
                if (count == 0) {
                    LogUtils.d(TAG, "getUserFromDb, query base info return cursor.getCount is 0");
                    return null;
                } 
                if (!cursor.moveToFirst()) {
                    LogUtils.d(TAG, "getUserFromDb, query base info return cursor.moveToFirst is false");
                    return null;
                } 
                user.setUserInfo(cursor);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            } finally {
                cursor.close();
            }
        }
        return user;
    }

}
