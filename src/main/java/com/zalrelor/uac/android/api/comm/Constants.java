/*
 * Shared vocabulary for the account client: string keys naming values passed between components,
 * numeric codes for requests, responses, binding, editing and login styles, and broadcast action
 * names. It extends Params, so callers reach both sets of members through one class, and nothing
 * here holds state.
 */
package com.zalrelor.uac.android.api.comm;

import com.zalrelor.uac.android.api.Params;

public class Constants extends Params {
	
	public static final String ACCOUNT_TYPE = "com.zalrelor.uac";
	
	/**
	 * Key names that pair with the numeric code groups further down.
	 */
	public static final String REQ_CODE = "requestCode";
	public static final String RES_CODE = "responseCode";
	public static final String RCODE = "rcode";

	public static final String APP_NAME = "appName";
	public static final String APP_LOGOURL = "appLogoUrl";
	public static final String APP_SCOPE = "appScope";
	
	public static final String KEY_LOGIN = "login";
	public static final String AUTH_CODE = "authCode";
	public static final String COUNTDOWN = "countdown";
	
	public static final String UAC_APPID = "1000000";
	public static final String UAC_APPKEY = "";
	public static final String BBS_APPID = "1010003";
	public static final String MSG_WHAT = "what";
	
	/**
	 * Request codes occupy 100 to 104 and response codes 110 to 113, so a single int can be told
	 * apart as a request or a response by its range.
	 */
	public static final int REQ_CODE_LOGIN = 100;
	public static final int REQ_CODE_ISLOGIN = 101;
	public static final int REQ_CODE_SHOWUSERINFO = 102;
	public static final int REQ_CODE_GETUSERINFO = 103;
	public static final int REQ_CODE_GETDEFAULTACCOUNT = 104;
	
	public static final int RES_CODE_LOGIN = 110;
	public static final int RES_CODE_REGISTER = 111;
	public static final int RES_CODE_SWITCH_USER = 112;
	public static final int RES_CODE_LOGIN_FORWARD = 113;
	
	public static final int NO_LOGIN_COMPLETE = 0;
	public static final int LOGIN_COMLETE = 1;
	public static final int BIND_PHONE_TYPE = 0;
    public static final int BIND_MAIL_TYPE = 1;

	/**
	 * Modify types start at 1, unlike the bind types above, which start at 0.
	 */
	public static final int MODIFY_NICKNAME_TYPE = 1;
	public static final int MODIFY_SIGN_TYPE = 2;
	public static final int MODIFY_GENDER_TYPE = 3;
    public static final int MODIFY_BIRTHDAY_TYPE = 4;
    public static final int MODIFY_SCHOOL_TYPE = 5;
    public static final int MODIFY_COMPANY_TYPE = 6;

    /**
     * These style numbers reuse 100 to 103, the same values as the request codes, so the key they
     * are stored under decides their meaning.
     */
    public static final int BOOT_STYLE = 100; // 引导登录
    public static final int PERSONAL_CENTER_STYLE = 101; // 个人中心登录
    public static final int LOGIN_WITH_REGIST_STYLE = 102; // 注册引导登录
    public static final int LOGIN_WITH_THIRD_STYLE = 103; // 三方登录

    public static final String BIND_TYPE = "bindType";
    public static final String CLAUSE_TITLE_RESID = "clauseTitleId";
    public static final String CALL_TYPE = "callType";
    public static final String MODIFY_TYPE = "modify_type";
    public static final String STYLE = "style";

	/**
	 * Each action name is the account type followed by a suffix.
	 */
	public static final String ACTION_UAC_LOGIN = "com.zalrelor.uac.LOGIN";
	public static final String ACTION_UAC_LOGOUT = "com.zalrelor.uac.LOGOUT";
	
	public static final String APP_AUTHORIZE = "Authorize";
}
