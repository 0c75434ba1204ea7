/*
 * Plain holder of the signed-in user's identity and profile strings, with a field-by-field copy
 * and a comparison on the identity fields.
 */
package com.zenlalio.android.health.zalrelor;

public class ZalreLorInfo {
    public String mUserName;
    public String mMood;
    public String mUserNickName;
    public String mSession;
    public String mServerID;
    public String mUserID;
    public String mUserPhotoUrl;
    public String mBindTelNumber;
    public String mBindTelState;



    /**
     * Two infos count as equal when session, server id and user id all match, with two nulls
     * counting as a match; names, mood, photo and bind fields are ignored. For example, the same
     * three ids with different nicknames gives true. This overload takes ZalreLorInfo, so
     * collections that use equals(Object) do not call it.
     */
    public boolean equals(ZalreLorInfo oth) {
        boolean ret = true;
        if (oth == null) {
            ret = false;
        } else {
            if (mSession != null) {
                if (!mSession.equals(oth.mSession)) {
                    ret = false;
                }
            } else if (oth.mSession != null) {
                ret = false;
            }

            if (mServerID != null) {
                if (!mServerID.equals(oth.mServerID)) {
                    ret = false;
                }
            } else if (oth.mServerID != null) {
                ret = false;
            }

            if (mUserID != null) {
                if (!mUserID.equals(oth.mUserID)) {
                    ret = false;
                }
            } else if (oth.mUserID != null) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Copies all nine fields into a new object. The String references are shared, and because
     * Strings are immutable, setting a field on either object never changes the other.
     */
    public ZalreLorInfo clone() {
        ZalreLorInfo copyed = new ZalreLorInfo();
        copyed.mUserName = mUserName;
        copyed.mUserNickName = mUserNickName;
        copyed.mMood = mMood;

        copyed.mSession = mSession;
        copyed.mServerID = mServerID;
        copyed.mUserID = mUserID;
        copyed.mUserPhotoUrl = mUserPhotoUrl;
        copyed.mBindTelNumber = mBindTelNumber;
        copyed.mBindTelState = mBindTelState;
        return copyed;
    }
}
