/*
 * Collects device and environment facts for the client: a device identifier built from reflective
 * dual-SIM telephony APIs with a plain TelephonyManager fallback, a brand-qualified model name, a
 * text description of the active network, SIM subscriber details, and a writable cache directory
 * under a UAC folder. getDeviceId memoises its result in the static deviceId field, and
 * getPreferSimInfo copies that field, so a SimInfo carries an identifier only after getDeviceId
 * has produced one. The two cache-directory methods pick a storage volume through reflective
 * StorageManager calls (getVolumePaths, isSDMounted). They then fall back to primary external
 * storage and finally to the app's internal files directory, creating the chosen directory before
 * returning it.
 */
package com.zalrelor.uac.android.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemUtils {
	
	private static final String TAG = "SystemUtils";
	
	/**
	 * Process-wide cache for getDeviceId, also read directly by getPreferSimInfo; it is written
	 * only inside the synchronized getDeviceId.
	 */
	private static String deviceId = null;
	
	/**
	 * Single-slot identifier read straight from TelephonyManager; returns null when the telephony
	 * service is unavailable, and getDeviceIdInternal uses it as the fallback for the first half
	 * of the combined id.
	 */
	public static String getNativeDeviceId(Context context) {
		String deviceId = null;
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null){
			deviceId = tm.getDeviceId();
		} else {
			LOG.e(TAG, "get telephony service failed");
		}
		
		return deviceId;
	}
	
	public static String getDeviceType(){
		return "mobile";
	}
	
	public static String getDeviceModel(){
		// The brand is prefixed only when the model does not already start with it
		// (case-sensitive), e.g. brand "acme" with model "X1" gives "acme:X1", while model "acme
		// X1" is returned unchanged.
		String deviceModel = android.os.Build.MODEL.startsWith(android.os.Build.BRAND) ? 
							android.os.Build.MODEL : android.os.Build.BRAND + ":" + android.os.Build.MODEL;
		return deviceModel;
	}
	
	public static String getNetworkType(Context context){
		String netWorkType = "unknown";
		
		// Returns "unknown" when either the connectivity service or an active network is missing.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null){
			LOG.e(TAG, "get connectivity manager failed");
			return netWorkType;
		}
		
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null){
			LOG.w(TAG, "there's no network or get network failed");
			return netWorkType;
		}
		String typeName = networkInfo.getTypeName();
		String subtypeName = networkInfo.getSubtypeName();
		String extraInfo = networkInfo.getExtraInfo();
		// Format is type(subtype)/extra, and a null part is concatenated as the text "null", e.g.
		// "MOBILE(LTE)/null".
		netWorkType = typeName + "(" + subtypeName + ")" + "/" + extraInfo;
		
		return netWorkType;
	}
	
	/**
	 * Returns null rather than a partly filled object when the telephony service is missing;
	 * deviceId is taken from the static cache, not from a fresh lookup.
	 */
	public static SimInfo getPreferSimInfo(Context context){
		SimInfo simInfo = new SimInfo();
		simInfo.setDeviceId(deviceId);
		simInfo.setDeviceModel(getDeviceModel());
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null){
			simInfo.setIMSI(telMgr.getSubscriberId());
			simInfo.setCCID(telMgr.getSimSerialNumber());
		} else {
			simInfo = null;
			LOG.e(TAG, "get telephony manager failed while getting sim info");
		}
		
		return simInfo;
	}
	
	/**
	 * Synchronized so that concurrent first calls compute the identifier once; a null or empty
	 * result is not kept, so the next call runs the full lookup again.
	 */
	public static synchronized String getDeviceId(Context context){
		if (TextUtils.isEmpty(deviceId)){
			deviceId = getDeviceIdInternal(context);
		}
		
		return deviceId;
	}
	
	private static String getDeviceIdInternal(Context context){
		String meid = "";
		String imei = "";
		boolean isInvokeSuccess = false;
		
		// 双卡 互备版本
		try{
			// First attempt uses a vendor dual-SIM manager reached by reflection, reading slot 1
			// as meid and slot 2 as imei; isInvokeSuccess is set only after both reads, so a
			// failure on either one sends control to the second attempt.
			Class<?> clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
			Method getDefault = clazz.getMethod("getDefault", null);
			Method getDualDeviceId = clazz.getMethod("getDualDeviceId", new Class[]{int.class});
			
			Object receiver = getDefault.invoke(null, null);
			meid = (String) getDualDeviceId.invoke(receiver, new Object[]{1});
			imei = (String) getDualDeviceId.invoke(receiver, new Object[]{2});
			
			isInvokeSuccess = true;
		} catch (ClassNotFoundException e) {
			LOG.w(TAG, "invoke getDualDeviceId failed(ClassNotFoundException): " + e.getMessage());
		} catch (NoClassDefFoundError e) {
			LOG.w(TAG, "invoke getDualDeviceId failed(NoClassDefFoundError): " + e.getMessage());
		} catch (Throwable t){
			// Throwable also covers a failed String cast and exceptions raised inside the invoked
			// method, so a device-specific failure here never escapes this method.
			LOG.w(TAG, "invoke getDualDeviceId failed(Throwable): " + t.getMessage());
		}
		
		// 联发科的双卡
		if (!isInvokeSuccess){
			try{
				// Second attempt reads slots 0 and 1 instead, and may overwrite a value left by a
				// partly successful first attempt.
				Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
				Method getDefault = clazz.getMethod("getDefault", null);
				Method getDeviceId = clazz.getMethod("getDeviceId", new Class[]{int.class});
				
				Object receiver = getDefault.invoke(null, null);
				meid = (String) getDeviceId.invoke(receiver, new Object[]{0});
				imei = (String) getDeviceId.invoke(receiver, new Object[]{1});
			} catch (ClassNotFoundException e) {
				LOG.w(TAG, "invoke getDeviceId failed(ClassNotFoundException): " + e.getMessage());
			} catch (NoClassDefFoundError e) {
				LOG.w(TAG, "invoke getDeviceId failed(NoClassDefFoundError): " + e.getMessage());
			} catch (Throwable t){
				LOG.w(TAG, "invoke getDeviceId failed(Throwable): " + t.getMessage());
			}
		}
		
		// 如果meid为空，则继续用单卡的方式获取MEID
		if (TextUtils.isEmpty(meid)){
			// Only meid falls back to the single-SIM id; imei stays empty when both reflective
			// attempts failed.
			meid = SystemUtils.getNativeDeviceId(context);
		}
		
		String deviceId = null;
		// null is returned only when both parts are empty; otherwise a missing part becomes the
		// zero-filled placeholder, e.g. meid "A1" with no imei yields "A1-" followed by the zeros.
		if (!TextUtils.isEmpty(meid) || !TextUtils.isEmpty(imei)){
			if (TextUtils.isEmpty(meid)){
				meid = "000000000000000";
			}
			if (TextUtils.isEmpty(imei)){
				imei = "000000000000000";
			}
			deviceId = meid + "-" + imei;
			LOG.i(TAG, "[deviceId:" + deviceId + "] get deviceId done ...");
		}
		
		return deviceId;
	}
	
	/**
	 * Plain holder filled by getPreferSimInfo; every field starts null and any setter may store
	 * null.
	 */
	public static class SimInfo {
		private String IMSI = null;
		private String CCID = null;
		private String deviceId = null;
		private String deviceModel = null;
		
		public String getIMSI() {
			return IMSI;
		}
		public void setIMSI(String iMSI) {
			IMSI = iMSI;
		}
		public String getCCID() {
			return CCID;
		}
		public void setCCID(String cCID) {
			CCID = cCID;
		}
		public String getDeviceId() {
			return deviceId;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public String getDeviceModel() {
			return deviceModel;
		}
		public void setDeviceModel(String deviceModel) {
			this.deviceModel = deviceModel;
		}
	}
	
	/**
	 * Returns a directory path ending in the separator plus UAC, or "" when no location qualifies.
	 */
	public static String getExternalCacheDir(Context context){
		String root = System.getProperty("file.separator") + "UAC" + System.getProperty("file.separator");
		String path = null;
		
		String[] volumePaths=getVolumePaths(context);
		// With fewer than two volume paths nothing is picked here; if the second path contains
		// "udisk" the first volume is tried, otherwise the second, each only when isSDMounted
		// returns 1.
		if (volumePaths == null || volumePaths.length < 2) {//不存在sd和udisk,使用的是磁盘
		}else if(volumePaths[1].contains("udisk")){ //取有的那个
			if(1==isSDMounted(volumePaths[0],context)) {
				path = volumePaths[0] + root;
			}
		}else{
			if(1==isSDMounted(volumePaths[1],context)) {
				path= volumePaths[1] + root;
			}
		}
		// Fallback order is primary external storage when mounted, then the internal files
		// directory.
		if(path==null){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				path = Environment.getExternalStorageDirectory().getPath() + root;
			}else{
				File filesDir  = context.getFilesDir();
				String internalFilePath = filesDir.getAbsolutePath();
				// Above API level 8 the internal directory must exist and report free space above
				// zero; on older levels only being a directory is checked.
				if(Build.VERSION.SDK_INT > 8) {
					if(null!=filesDir&&filesDir.exists()&&0<filesDir.getFreeSpace()) {
						path = internalFilePath + root;
					}
				}else {
					if(null!=filesDir&&filesDir.isDirectory()) path = internalFilePath + root;// 2.2 无法获取剩余空间
				}
			}
		}
		if (path != null) {
			File files = new File(path);
			// Creates any missing parent directories; the boolean result of mkdirs is ignored.
			files.mkdirs();
		} else {
			path = "";
		}
		
		return path;
	}
	
	/**
	 * Same volume and external-storage choice as getExternalCacheDir; only the internal-storage
	 * fallback differs, requiring more than 50 MiB free as measured by StatFs.
	 */
	public static String getExternalCacheDir2(Context context){
		String root = System.getProperty("file.separator") + "UAC" + System.getProperty("file.separator");
		String path = null;
		
		String[] volumePaths=getVolumePaths(context);
		if (volumePaths == null || volumePaths.length < 2) {//不存在sd和udisk,使用的是磁盘
		}else if(volumePaths[1].contains("udisk")){ //取有的那个
			if(1==isSDMounted(volumePaths[0],context)) {
				path = volumePaths[0] + root;
			}
		}else{
			if(1==isSDMounted(volumePaths[1],context)) {
				path= volumePaths[1] + root;
			}
		}
		if(path==null){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				path = Environment.getExternalStorageDirectory().getPath() + root;
			}else{
				File filesDir  = context.getFilesDir();
				String internalFilePath = filesDir.getAbsolutePath();
				StatFs stat = new StatFs(filesDir.getPath());
				// Casting before multiplying keeps the product in long; e.g. 20,000 free blocks of
				// 4,096 bytes is 81,920,000 bytes, above the 52,428,800-byte threshold, so the
				// internal path is used.
				long freeSpace = (long) stat.getFreeBlocks() * stat.getBlockSize();
				if(freeSpace > 50 * 1024 * 1024)
					path = internalFilePath + root;
			}
		}
		if (path != null) {
			File files = new File(path);
			files.mkdirs();
		} else {
			path = "";
		}
		
		return path;
	}
	
	
	/**
	 * Calls StorageManager.getVolumePaths by reflection; returns null when the service is missing
	 * or the call fails, so callers must handle null.
	 */
	private static String[] getVolumePaths(Context context) {
		String[] paths = null;
		
		StorageManager managerStorage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if(managerStorage!=null){
			try {
				Method method = managerStorage.getClass().getMethod("getVolumePaths");
				paths =  (String[]) method.invoke(managerStorage);
			} catch (NoSuchMethodException e) {
				LOG.e("CDataDefine", "getVolumePaths, NoSuchMethodException");
			} catch (IllegalArgumentException e) {
				LOG.e("CDataDefine", "getVolumePaths, IllegalArgumentException");
			} catch (IllegalAccessException e) {
				LOG.e("CDataDefine", "getVolumePaths, IllegalAccessException");
			} catch (InvocationTargetException e) {
				LOG.e("CDataDefine", "getVolumePaths, InvocationTargetException");
			}
		}
		
		return paths;
	}
	
	/**
	 * Tri-state result: 1 when getVolumeState reports "mounted" in any letter case, 0 for any
	 * other state string, -1 when the service is missing or reflection fails.
	 */
	private static int isSDMounted(String path,Context context) {
		int ret = -1;
		
		StorageManager managerStorage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if(managerStorage!=null){
			try {
				Method method = managerStorage.getClass().getDeclaredMethod("getVolumeState", String.class);
				// getDeclaredMethod can return a non-public method declared on the runtime class,
				// so access is forced before invoking.
				method.setAccessible(true);
				
				String rets = (String) method.invoke(managerStorage, path);
				if ("mounted".equalsIgnoreCase(rets)) {
					ret = 1;
				} else {
					ret = 0;
				}
			} catch (NoSuchMethodException e) {
				LOG.e("CDataDefine", "isSdcardMounted, NoSuchMethodException");
			} catch (IllegalArgumentException e) {
				LOG.e("CDataDefine", "isSdcardMounted, IllegalArgumentException");
			} catch (IllegalAccessException e) {
				LOG.e("CDataDefine", "isSdcardMounted, IllegalAccessException");
			} catch (InvocationTargetException e) {
				LOG.e("CDataDefine", "isSdcardMounted, InvocationTargetException");
			}
		}
		
		return ret;
	}
	
}
