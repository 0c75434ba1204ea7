/*
 * Holds the fixed endpoint strings the client uses: an auth redirect URI plus upload, passport,
 * open API, user-management and score service addresses.
 */
package com.zalrelor.uac.android.api.util;

public class Url {
	public static final String REDIRECT_URI = "auth://auth.cloudsvc.example";
	public static final String FILE_URL = "http://file.cloudsvc.example/rest/2.0/upload/headimg";
	public static final String UAC_MOBILE = "http://passport.cloudsvc.example/uac";
	public static final String UAC_WAP_URL = "http://passport.cloudsvc.example/wap";
	public static final String UAC_API = "http://openapi.cloudsvc.example/api/m";
	public static final String GET_PHONE_URL = "http://usermgr.cloudsvc.example/UserManage/get_contactinfo";
	/**
	 * Bare host of GET_PHONE_URL and UMGR, without scheme or path.
	 */
	public static final String HOST_UMGR = "usermgr.cloudsvc.example";
	public static final String UMGR = "http://usermgr.cloudsvc.example/UserManage/usermgrnewprofilter/";
	public static final String SCORE_URL="http://www.scoresite.example/uac";
	/**
	 * Alias of UMGR, so changing UMGR changes both.
	 */
	public static final String THIRD_LOGIN = UMGR;
}
