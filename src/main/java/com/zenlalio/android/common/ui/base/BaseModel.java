package com.zenlalio.android.common.ui.base;

import android.content.ContentValues;

import com.zenlalio.android.health.provider.Health;

/**
 * What the health server requests of a user carry: login id, device id and session,
 * and the sync state of the stored copy.
 */
public abstract class BaseModel {

    protected String longinId;

    protected String deviceId;

    protected String session;

    private int sync;

    public abstract String getChannel();

    public abstract void setChannel(String channel);

    /**
     * Puts the login id into values (column loginid).
     */
    public boolean getLoginId(ContentValues values) {
        if (values == null) {
            return false;
        }
        values.put(Health.BaseUserInfo.COLUMN_BASE_LOGINID, longinId);
        return true;
    }

    public String getLonginId() {
        return longinId;
    }

    public void setLonginId(String longinId) {
        this.longinId = longinId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int isSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }
}
