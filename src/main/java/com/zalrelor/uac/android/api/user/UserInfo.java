/*
 * Declares the user-profile contract: two getters that answer asynchronously through a listener,
 * and the string keys for the profile fields.
 */
package com.zalrelor.uac.android.api.user;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

public interface UserInfo {
    public class UserParams {
        public static final String KEY_NICKNAME = "nickname";
        /**
         * Several constant names differ from their string values, for example KEY_AVATAR_URL is
         * "headIconUrl", KEY_SIGNATURE is "mood" and KEY_GENDER is "sex", so always look fields up
         * through the constant.
         */
        public static final String KEY_AVATAR_URL = "headIconUrl";
        public static final String KEY_AVATAR_HD_URL = "highDefUrl";

        public static final String KEY_COMPANY = "company";
        public static final String KEY_POSITION = "position";
        public static final String KEY_CAREER = "career";
        public static final String KEY_SIGNATURE = "mood";
        public static final String KEY_FULLNAME = "fullname";
        public static final String KEY_GENDER = "sex";
        public static final String KEY_ADDRESS = "address";
        public static final String KEY_POSTCODE = "postcode";
        public static final String KEY_GRADUATED_UNIVERSITY = "graduatedUniversity";
        public static final String KEY_EDUCATION = "education";
        public static final String KEY_CITY = "city";
        public static final String KEY_AGE = "age";
        public static final String KEY_BIRTHDAY = "birthday";
        /**
         * The bind keys name flags for each linked account kind: MSN, email, phone, Sina Weibo and
         * QQ.
         */
        public static final String KEY_BIND_MSN = "msnBinded";
        public static final String KEY_BIND_EMAIL = "emailBinded";
        public static final String KEY_BIND_PHONE = "phoneBinded";
        public static final String KEY_BIND_SINAWEIBO = "sinaWeiboBinded";
        public static final String KEY_BIND_QQ = "qqBinded";
    }

    /**
     * In CoolUserInfo one of these two callbacks is called for each request that gets a response
     * or an error.
     */
    public interface OnUserInfoListener {
        public void onResult(Bundle userInfo);
        public void onError(ErrInfo error);
    }
    
    /**
     * In CoolUserInfo the int is the value requestAsync returns when the request starts, and the
     * profile itself arrives later through the listener.
     */
    public int getBasicUserInfo(OnUserInfoListener listener);
    public int getDetailUserInfo(OnUserInfoListener listener);
}
