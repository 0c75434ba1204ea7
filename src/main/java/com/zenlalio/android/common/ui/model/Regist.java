/*
 * Holds one login's details and copies them out in two forms. getUserInfo(ContentValues) writes
 * the nine fields under the KEY_ names, and getFlag writes only sync under its key.
 * getUserInfo(JSONObject) builds a register request that uses different, shorter key names. No
 * constructor sets the fields, so callers fill them with setters before any writer runs. Each
 * writer returns false when given null; the JSON one also returns false when a put throws.
 */
package com.zenlalio.android.common.ui.model;

import android.content.ContentValues;

import com.zenlalio.android.health.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaBean of register info
 */
public class Regist {
    /**
     * Key names used by both ContentValues writers; renaming one changes where getUserInfo and
     * getFlag store that value, so any code reading these entries by the same names must change
     * with it.
     */
    public static final String KEY_LOGIN_ID = "login_id";
    public static final String KEY_LOGIN_CHANNEL = "login_channel";
    public static final String KEY_LOGIN_NAME = "login_name";
    public static final String KEY_LOGIN_HEAD_URL = "login_head_url";
    public static final String KEY_LOGIN_KEY = "login_key";
    public static final String KEY_MEID = "login_meid";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_LOGIN_TIME = "login_time";
    public static final String KEY_SYNC = "sync";
    private String loginChannel;
    private String loginId;
    private String loginName;
    private String loginHeadUrl;
    private String loginKey;
    private String loginMeid;
    private String loginType;
    /**
     * loginTime goes into ContentValues only; the JSON request instead sends the clock time at the
     * moment of the call as mtime.
     */
    private long loginTime;
    private int status;
    private String sync;


    public String getLoginChannel() {
        return loginChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }


    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginHeadUrl() {
        return loginHeadUrl;
    }

    public void setLoginHeadUrl(String loginHeadUrl) {
        this.loginHeadUrl = loginHeadUrl;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getLoginMeid() {
        return loginMeid;
    }

    public void setLoginMeid(String loginMeid) {
        this.loginMeid = loginMeid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    /**
     * Puts all nine KEY_ entries, loginTime as a long; ContentValues keeps null values, so a field
     * that was never set becomes a null entry rather than being left out.
     */
    public boolean getUserInfo(ContentValues contentValues) {
        boolean result = false;
        if (contentValues != null) {
            contentValues.put(KEY_LOGIN_CHANNEL, loginChannel);
            contentValues.put(KEY_LOGIN_ID, loginId);
            contentValues.put(KEY_LOGIN_NAME, loginName);
            contentValues.put(KEY_LOGIN_HEAD_URL, loginHeadUrl);
            contentValues.put(KEY_LOGIN_KEY, loginKey);
            contentValues.put(KEY_MEID, loginMeid);
            contentValues.put(KEY_LOGIN_TYPE, loginType);
            contentValues.put(KEY_LOGIN_TIME, loginTime);
            contentValues.put(KEY_SYNC, sync);
            result = true;
        }

        return result;
    }

    /**
     * Writes only the sync entry and leaves any other keys already in contentValues as they were.
     */
    public boolean getFlag(ContentValues contentValues) {
        boolean result = false;
        if (contentValues != null) {
            contentValues.put(KEY_SYNC, sync);
            result = true;
        }
        return result;
    }

    /**
     * Sends loginId as cid, loginName as cname, loginHeadUrl as cimage, loginMeid as meid,
     * loginType as mtype and loginKey as ckey. mtime is System.currentTimeMillis() turned into a
     * decimal string when this runs. If a put throws, keys already added stay in jsonObject.
     */
    public boolean getUserInfo(JSONObject jsonObject) {
        boolean result = false;
        if (jsonObject != null) {
            try {
                jsonObject.put("function", "regist"
                        ).put("channel", StringUtils.getString(loginChannel)
                        ).put("cid", StringUtils.getString(loginId)
                        ).put("cname", StringUtils.getString(loginName)
                        ).put("cimage", StringUtils.getString(loginHeadUrl)
                        ).put("meid", StringUtils.getString(loginMeid)
                        ).put("mtype", StringUtils.getString(loginType)
                        ).put("ckey", StringUtils.getString(loginKey)
                        ).put("mtime", String.valueOf(System.currentTimeMillis()));
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
