/*
 * Holds one login registration record and copies it out in two forms. One form is ContentValues
 * columns keyed by the KEY_ constants; the other is a statistics JSON object that the sync tasks
 * nest inside their upload request. Callers fill the fields through the setters before calling
 * either getUserInfo overload, and neither overload changes the object's own state.
 */
package com.zenlalio.android.health.user;

import android.content.ContentValues;

import com.zenlalio.android.health.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Regist {

    /**
     * Column names used only by the ContentValues overload; each one maps to exactly one field
     * below.
     */
    public static final String KEY_LOGIN_CHANNEL = "login_channel";
    public static final String KEY_LOGIN_ID = "login_id";
    public static final String KEY_LOGIN_KEY = "login_key";
    public static final String KEY_MEID = "login_meid";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_LOGIN_TIME = "login_time";
    public static final String KEY_SYNC = "sync";

    private String loginChannel; // 登录渠道ID
    private String loginId; // 登录唯一ID
    private String loginKey; // 登录KEY
    private String loginMeid; // 注册登录设备ID -- meid
    private String loginType; // 登录类型
    private long loginTime; // 登录时间
    /**
     * Stored under KEY_SYNC in the ContentValues overload and left out of the statistics JSON.
     */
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

    public void setLoginTime(long mTime) {
        this.loginTime = mTime;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    /**
     * Writes all seven fields into the caller's ContentValues, replacing any values already under
     * the same keys. loginTime goes in as a long and the rest as strings, which may be null.
     * Returns false only when values is null, and then nothing is written.
     */
    public boolean getUserInfo(ContentValues values) {
        if (values == null) {
            return false;
        }
        values.put(KEY_LOGIN_CHANNEL, loginChannel);
        values.put(KEY_LOGIN_ID, loginId);
        values.put(KEY_LOGIN_KEY, loginKey);
        values.put(KEY_MEID, loginMeid);
        values.put(KEY_LOGIN_TYPE, loginType);
        values.put(KEY_LOGIN_TIME, loginTime);
        values.put(KEY_SYNC, sync);
        return true;
    }

    /**
     * 统计数据
     */
    public boolean getUserInfo(JSONObject statisJson) {
        // Chained puts add the registration fields to the caller's object, since each put returns
        // that same object. "mtime" is the current wall-clock time in milliseconds as a string,
        // not loginTime. Returns true once every put succeeds. Returns false when the object is
        // null or a put throws JSONException; in that case the puts made before the failure stay
        // in the object.
        try {
            if (statisJson != null) {
                statisJson.put("function",
                        "regist")
                        .put("channel",
                                StringUtils.getString(loginChannel))
                        .put("", StringUtils.getString(loginId))
                        .put("meid", StringUtils.getString(loginMeid))
                        .put("mtype", StringUtils.getString(loginType))
                        .put("ckey", StringUtils.getString(loginKey))
                        .put("mtime", String.valueOf(System.currentTimeMillis()));
            } else {
                return false;
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
