/*
 * Holds the constants the networking code shares with the health server: integer result codes,
 * endpoint URL strings, and one helper that turns a server status string into a result code. Most
 * endpoints append a path to one base address constant, so changing that base moves them all
 * together. A few use their own hosts. Because every field is a compile-time constant, Java
 * inlines the values into classes that read them, so those classes must be recompiled after an
 * edit.
 */
package com.zenlalio.android.health.network;

import com.zenlalio.android.health.util.LogUtils;

/**
 * Static holder only; callers read its fields and call transErrorCode without an instance.
 */
public class ProtocolHelper {

	private final static String TAG = "ProtocolHelper";

	/**
	 * Private so the class cannot be instantiated.
	 */
	private ProtocolHelper(){}

	/**
	 * Maps by exact string match. "200" returns NET_RESULT_SUCESS (0); "404", " 200" or "200.0"
	 * are logged and return NET_RESULT_EXCEPTION (-1); null returns -1 without logging. No other
	 * code from the table below is ever returned here.
	 */
	public static final int transErrorCode(final String codeStr) {
	    // Starting from the failure code lets the null case and every non-200 case fall through to
	    // the same result.
	    int ret = NET_RESULT_EXCEPTION;

	    if (codeStr != null) {
	        if (codeStr.equals("200")) {
	            ret = NET_RESULT_SUCESS;
	        }
	        else {
	        	
	        	// Logs only non-null codes that are not "200", which helps trace unexpected server
	        	// replies.
	        	LogUtils.d(TAG, "transErrorCode(" + codeStr + ")");
	        	
	        }
	    }

	    return ret;
	}
	
	/**
	 * Result codes returned to callers. Only 0 and -1 come from transErrorCode; 1 through 7 are
	 * set elsewhere, if at all.
	 */
	public static final int NET_RESULT_SUCESS = 0;
	public static final int NET_RESULT_ZALRELOR_ERROR = 1;
	public static final int NET_RESULT_PARAM_EMPTY = 2;
	public static final int NET_RESULT_CONTENT_ERROR = 3;
	public static final int NET_RESULT_DATABASE_ERROR = 4;
	public static final int NET_RESULT_USER_INVISIBLE = 5;
	public static final int NET_RESULT_PHOTO_FILE_ERROR = 6;
	public static final int NET_RESULT_NOT_DEFINE = 7;
	public static final int NET_RESULT_EXCEPTION = -1;

	
	/**
	 * Base prefix for every endpoint built by concatenation below. It ends with a slash, so the
	 * appended paths start without one.
	 */
	public final static String SERVICE_ADDRESS = "http://health.vendor.example/";
    public final static String URL_GET_USERS_INFO = SERVICE_ADDRESS + "HealthManager/select.do";
    public final static String URL_ADD_USER = SERVICE_ADDRESS + "HealthManager/insert.do";
    public final static String URL_UPDATE_USERS_INFO = SERVICE_ADDRESS + "HealthManager/update.do";
    public final static String URL_DELETE_USER = SERVICE_ADDRESS + "HealthManager/delete.do";

    public final static String URL_UPDATE_USER_PHOTO = SERVICE_ADDRESS + "HealthManager/oneFileUpload.do";
    public final static String URL_DELETE_RECORDS = SERVICE_ADDRESS + "HealthManager/querydeleteall.do";
    public final static String URL_GET_RECORDS = SERVICE_ADDRESS + "HealthManager/queryall.do";
    public final static String URL_UPDATE_TO_SERVER = SERVICE_ADDRESS + "HealthManager/data.do";

    /**
     * Uses its own host rather than the base prefix, so changing the base does not move it.
     */
    public final static String URL_GET_PICTURE_LIST = "http://bgcenter.vendor.example/activate/api/getlist";
    public final static String URL_GET_AIR_QUALITY = SERVICE_ADDRESS + "HealthManager/getaqi.do";
    
    public final static String URL_ADD_BP_RECORD = SERVICE_ADDRESS + "HealthManager/bp_insert.do";
    public final static String URL_ADD_BODYFAT_RECORD = SERVICE_ADDRESS + "HealthManager/bodyfat_insert.do";
    public final static String URL_ADD_STEP_RECORD = SERVICE_ADDRESS + "HealthManager/step_insert.do";
    
	public final static String URL_DELETE_BP_RECORD = SERVICE_ADDRESS + "HealthManager/bp_delete.do";
    public final static String URL_DELETE_BODYFAT_RECORD = SERVICE_ADDRESS + "HealthManager/bodyfat_delete.do";
    public final static String URL_DELETE_STEP_RECORD = SERVICE_ADDRESS + "HealthManager/step_delete.do";

	public final static String URL_GET_BP_RECORD = SERVICE_ADDRESS + "HealthManager/bp_select.do";
    public final static String URL_GET_BODYFAT_RECORD = SERVICE_ADDRESS + "HealthManager/bodyfat_select.do";
    public final static String URL_GET_STEP_RECORD = SERVICE_ADDRESS + "HealthManager/step_select.do";
    /**
     * Ends with a query key, so the caller appends the parameter value directly.
     */
    public final static String URL_GET_STEP_WEATHER = SERVICE_ADDRESS + "HealthManager/weather.do?p=";
    /**
     * Format template: String.format fills %s with the code value.
     */
    public final static String URL_GET_STEP_BLOGABS = SERVICE_ADDRESS + "HealthManager/blog.do?mcode=%s";
    /**
     * HTML anchor template with positional arguments. For example,
     * String.format(URL_GET_STEP_BLOGLINK, "a1", "Read") yields an anchor to pages/a1.html under
     * the base, with the text Read.
     */
    public final static String URL_GET_STEP_BLOGLINK = "<a href=\"" + SERVICE_ADDRESS + "HealthManager/pages/%1$s.html\">%2$s</a>";

    public final static String URL_USAGE_NEW_COOLYUN_USER = SERVICE_ADDRESS + "HealthData/userregister_save.do";
    public final static String URL_USAGE_APP_USED_TIME = SERVICE_ADDRESS + "HealthData/behavior_save.do";

	public final static String URL_PARAMS_USERREPORT = SERVICE_ADDRESS + "HealthReport/ureport_insert.do";

    public final static String URL_GET_ALL_RECORD_INFO = SERVICE_ADDRESS + "HealthManager/statistic.do";

    /**
     * Separate host serving a text file of version information, not built on the base prefix.
     */
    public final static String URL_GET_VERSION_INFO = "http://download.vendor.example/NetWidget/app/Health/Update/APK/healthInfo_GPS.txt";
    
    public final static String URL_UPLOAD_BP_RECORD_FILE = SERVICE_ADDRESS + "HealthManager/bpUpload.do";
    
    //心电图
    public final static String URL_ADD_EKG_RECORD = SERVICE_ADDRESS + "HealthManager/ekg_insert.do";
    public final static String URL_DELETE_EKG_RECORD = SERVICE_ADDRESS + "HealthManager/ekg_delete.do";
    public final static String URL_GET_EKG_RECORD = SERVICE_ADDRESS + "HealthManager/ekg_select.do";
    
    public final static String URL_ADD_ALCOHOL_RECORD = SERVICE_ADDRESS + "HealthManager/alcohol_insert.do";
    public final static String URL_DELETE_ALCOHOL_RECORD = SERVICE_ADDRESS + "HealthManager/alcohol_delete.do";
    public final static String URL_GET_ALCOHOL_RECORD = SERVICE_ADDRESS + "HealthManager/alcohol_select.do";
    
    public final static String URL_ADD_CO_RECORD = SERVICE_ADDRESS + "HealthManager/co_insert.do";
    public final static String URL_DELETE_CO_RECORD = SERVICE_ADDRESS + "HealthManager/co_delete.do";
    public final static String URL_GET_CO_RECORD = SERVICE_ADDRESS + "HealthManager/co_select.do";
    
	/**
	 * These CARDIOGRAPH constants point at the spo_ paths, while the EKG constants above use ekg_
	 * paths.
	 */
	public final static String URL_ADD_CARDIOGRAPH_RECORD = SERVICE_ADDRESS + "HealthManager/spo_insert.do";
    public final static String URL_DELETE_CARDIOGRAPH_RECORD = SERVICE_ADDRESS + "HealthManager/spo_delete.do";
    public final static String URL_GET_CARDIOGRAPH_RECORD = SERVICE_ADDRESS + "HealthManager/spo_select.do";
	
	/**
	 * Upload endpoint paired with the spo_ record group above.
	 */
	public final static String URL_UPLOAD_CARDIOGRAPH_RECORD_FILE = SERVICE_ADDRESS + "HealthManager/spoUpload.do";
	

}
