/*
 * Defines the integer result codes shared by the SDK, where OK (0) means success and every other
 * value names a failure. Zalrelor.request and requestAsync return OK or NETWORK_UNAVAILABLE
 * directly, and the offline user-info path wraps FAIL in an ErrInfo when the lookup is cancelled.
 * The section comments group codes by topic, and values mostly follow ranges: 1xxx for account,
 * 2xxx for app authorization, 3xxx for HTTP, 4xxx for request and upgrade, and 5xxx for input
 * checks.
 */
package com.zalrelor.uac.android.api;

/**
 * Error code definition
 * 
 */
public class Rcode {
	// common
	public static final int OK = 0;
	/**
	 * FAIL is the only negative code, a generic failure used where no more specific code applies,
	 * such as a cancelled user-info lookup in Zalrelor.
	 */
	public static final int FAIL = -1;
	public static final int ILLIGEL_REQUEST = 1;

	// api
	public static final int RESPONSE_MISMATCH = 4005;

	// account
	public static final int GET_PASSWORD_FAILURE = 1111;

	/**
	 * These two sit in the 4xxx range despite the account heading above, so a test for the 1xxx
	 * range would not catch them.
	 */
	public static final int USERID_REQUIRED = 4009;
	public static final int GET_LOCAL_LOGININFO_FAILED = 4010;
	
	public static final int INCORRECT_ORIGINAL_PASSWORD = 1112;
	public static final int DEVICE_LOGIN_USER_TOO_MUCH = 1110;
	
	/**
	 * No two constants in this class share a value, so each code maps back to one name; a new code
	 * needs a number not yet taken, e.g. 1117 is free between 1116 (USERINFO_MODIFICATION_FAILURE)
	 * and 1118 (LOGOUT_FAILURE).
	 */
	public static final int USERNAME_USED = 1101;
	public static final int USER_ABSENT = 1102;
	public static final int USER_PASSWORD_EMPTY = 1149;
	public static final int USER_DISABLED = 1104;
	public static final int USER_PROBATION_EXPIRED = 1105;
	public static final int USER_UNLOGINED = 1107;
	public static final int REGISTER_FAILURE = 1108;
	public static final int MODIFICATION_FAILURE = 1109;
	public static final int PASSWORD_MODIFICATION_FAILURE = 1138;
	public static final int USERINFO_MODIFICATION_FAILURE = 1116;
	public static final int DEVICE_REGISTER_USER_TOO_MUCH = 1106;
	public static final int USER_ACTIVATED = 1114;
	public static final int USER_UNACTIVITED = 1147;
	public static final int LOGOUT_FAILURE = 1118;
	public static final int PRIVATE_PASSWORD_MODIFICATION_FAILURE = 1119;

	public static final int DEVICE_DISABLED = 1130;
	public static final int ACTIVATE_LINK_FAILURE = 1115;
	public static final int ILLIGEL_PRIVATE_PASSWORD = 1140; //illigel private password
	public static final int AUTHCODE_EXPIRED = 1134;
	public static final int AUTHCODE_FAILURE = 1133;
	public static final int AUTHCODE_SENT_BEYOND_MAXIMUM = 1156; //authcode send beyond maximum
	public static final int USER_FORBIDDEN = 1158;
	public static final int NICKNAME_EXISTED = 1157;
	public static final int USER_UNAUTHED = 1155;
	public static final int DEVICEID_ABSENT = 1167;
	public static final int THIRD_BINDED = 1186; 
	public static final int SESSION_EXPIRED = 1163;

	public static final int GET_USERINFO_FAILURE = 1113;

	public static final int PASSWORD_MISMATCH = 1103;


	public static final int PHONENO_REGISTER_REQUIRED = 1139;
	public static final int PHONENO_BINDED = 1128;
	public static final int LINK_FAILURE = 1129;

	// database
	public static final int DATABASE_FAILURE = 1122;

	// admin
	public static final int ILLIGEL_DEVICE = 1146;
	/**
	 * NETWORK_FAILURE (1151) is a separate code from NETWORK_UNAVAILABLE (3006), which is the one
	 * Zalrelor returns when the device has no active network.
	 */
	public static final int NETWORK_FAILURE = 1151;
	//illegal account
	public static final int ILLEGAL_ACCESS_UID = 2035;
	public static final int ACCESS_TOKEN_ABOLISHED = 2015;

	//AUTHORIZE
	public static final int GET_APPID_FAILURE = 2017;
	public static final int CODE_REUSED = 2020;
	public static final int GET_CODE_FAILURE = 2018;
	public static final int GET_ACCESS_TOKEN_BY_CODE_FAILURE = 2019;
	public static final int GET_ACCESS_TOKEN_FAILURE = 2021;
	public static final int GET_REFRESH_TOKEN_FAILURE = 2022;
	public static final int GET_APP_SCOPE_FAILURE = 2023;
	public static final int GET_APP_SCOPE_ON_USER_FAILURE = 2024;
	public static final int GET_API_FAILURE = 2025;
	public static final int AUTHORIZE_SCOPE_FAILURE = 2026;
	public static final int AUTHORIZE_EXPIRETIME_FAILURE = 2027;

	// verifycode
	public static final int ILLEGAL_AUTHCODE = 5001;
	public static final int ILLEGAL_PASSWORD = 5002;
	public static final int ILLEGAL_CONFIRM_PASSWORD = 5003;
	public static final int ILLEGAL_PHONE = 5005;
	public static final int ILLEGAL_MAIL = 5006;
	/**
	 * ILLEGAL_USERNAME takes 5000, so the input-check codes run from 5000 to 5006, with 5004 given
	 * to LOCAL_STORAGE_FAILURE under the device heading.
	 */
	public static final int ILLEGAL_USERNAME = 5000;

	// request
	public static final int INPUT_APPID_MISMATCH = 4000;
	public static final int JSON_PARSE_FAILURE = 4001;
	public static final int RPC_FAILURE = 4006;
	public static final int REQ_UNSUPPORTED = 4011;

	// httpclient
	public static final int HTTP_FAILURE = 3000;
	public static final int HTTP_REQ_FAILURE = 3001;
	public static final int HTTP_RES_FAILURE = 3002;
	public static final int HTTP_RECV_FAILURE = 3003;
	/**
	 * HTTP_POST_REQUIRED is 2012, which lies in the authorization range and not in the 3xxx range
	 * of its HTTP neighbours.
	 */
	public static final int HTTP_POST_REQUIRED = 2012;

	/**
	 * ACCESS_TOKEN_EXPIRED (2014) is distinct from ILLIGEL_ACCESS_TOKEN (2013) and
	 * ACCESS_TOKEN_ABOLISHED (2015), so a check for expiry has to compare against 2014 itself.
	 */
	public static final int ACCESS_TOKEN_EXPIRED = 2014;
	// mainapp
	public static final int ILLIGEL_APPID_CONFIGURATION = 4004;
	public static final int ILLIGEL_RESPONSE_TYPE = 2000;
	public static final int APPID_REQUIRED = 2001;
	public static final int APPKEY_REQUIRED = 2002;
	public static final int ILLIGEL_HTTP_AUTHORIZATION = 2003;
	public static final int ILLIGEL_GRANT_TYPE = 2004;
	public static final int CODE_REQUIRED = 2005;
	public static final int REFRESH_TOKEN_REQUIRED = 2006;
	public static final int ACCESS_TOKEN_REQUIRED = 2007;
	public static final int APPID_ABSENT = 2008;
	public static final int ILLIGEL_APPKEY = 2009;
	public static final int ILLIGEL_REDIRECT_URL = 2010;
	public static final int APP_OFFLINE = 2011;
	public static final int ILLIGEL_ACCESS_TOKEN = 2013;
	public static final int VALIDATE_ACCESS_TOKEN_FAILURE = 2016;
	public static final int APP_APPLY_PERMISSIONS_REQUIRED = 2034;

	public static final int API_UNAUTHORIZED = 2028;
	/**
	 * Zalrelor.request and requestAsync return this code without calling the listener when no
	 * active network is found and the path is not API_GETUSERINFO.
	 */
	public static final int NETWORK_UNAVAILABLE = 3006; //unavailable network
	public static final int HTTP_CLIENT_PROTOCOL_FAILURE= 3004; //http protocol failure
	public static final int HTTP_IOEXCEPTION = 3005; // IOException
	// mainapp-upgrade
	public static final int SERVER_UNINSTALLED = 4002;
	public static final int SERVER_STARTUP_FAILURE = 4003;

	//unzip
	public static final int ZIP_FAILURE = 4007;
	public static final int UNZIP_FAILURE = 4008;
	
	//device
	public static final int LOCAL_STORAGE_FAILURE = 5004;
	/**
	 * 1136 lies in the account range although it is listed under the device heading.
	 */
	public static final int USER_UNBIND_PHONENO = 1136;

}
