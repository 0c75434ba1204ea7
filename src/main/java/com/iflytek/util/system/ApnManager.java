package com.iflytek.util.system;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the action of getting, deleting, or switching APN(s).
 * @see APNEntity
 * @see APNType
 */
public class ApnManager 
{
	private static final String TAG="ApnManager";
	
	private static final String WAP_PROXY = "10.0.0.172";
	private static final String WAP_PROXY2 = "010.000.000.172";
    private static final String TELECOM_WAP_PROXY = "10.0.0.200";
    private static final String TELECOM_WAP_PROXY2 = "010.000.000.200";
    
    private static final String PROXY_PORT = "80";
	
	private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	
	/**
	 * Instantiate the APN manager.
	 * @param context used for retrieving and operating APN data.
	 * @param telePhoneManager used for getting current SIM info
	 */
    public ApnManager(Context context, SimInfoManager telePhoneManager)
    {
    	mContext = context;
    	mTelephonyManager = telePhoneManager;
    	mSimType = mTelephonyManager.getSimType();
    	mMccNumber = mTelephonyManager.getMCCNumber();
    	mMncNumber = mTelephonyManager.getMNCNumber();
    	mNumeric = mTelephonyManager.getSimOperator();
    	mApnList = new ArrayList();
    }

    /**
     * Create default APN with minimal settings based on given APN type.
     * @param apnType to indicate whether the created APN should be Net or WAP APN.
     * @return APN ID if default APN was successfully created, or -1 if default APN was not created.
     * @see APNType
     */
    private int createDefaultAPN(APNType apnType)
    {
    	int rowId = -1;
    	ContentValues values = new ContentValues();
    	switch(apnType)
    	{
    		case Wap:
    		{
    			if(this.mSimType == SimType.China_Unicom)
				{
					values.put("name", "uniwap");
					values.put("apn", "uniwap");
					values.put("proxy", WAP_PROXY);
				}
				else if(this.mSimType == SimType.China_Telecom)
				{
					values.put("name", "ctwap");
					values.put("apn", "ctwap");
					values.put("proxy", TELECOM_WAP_PROXY);
					values.put("user", "ctwap@mycdma.cn");
					values.put("password", "vnet.mobi");
				}
				else
				{
					values.put("name", "cmwap");
					values.put("apn", "cmwap");
					values.put("proxy", WAP_PROXY);
				}
				values.put("port", PROXY_PORT);
    			break;
    		}
    		default:
    		{
    			if(this.mSimType == SimType.China_Unicom)
				{
					values.put("name", "uninet");
					values.put("apn", "uninet");
				}
				else if(this.mSimType == SimType.China_Telecom)
				{
					values.put("name", "ctnet");
					values.put("apn", "ctnet");
					values.put("user", "ctnet@mycdma.cn");
					values.put("password", "vnet.mobi");
				}
				else
				{
					values.put("name", "cmnet");
					values.put("apn", "cmnet");
				}
				break;
    		}
    	}
		values.put("mmsc", "");
		values.put("type", "default");
		values.put("mcc", mMccNumber);
		values.put("mnc", mMncNumber);
		values.put("numeric", mNumeric);
		Uri uri = mContext.getContentResolver().insert(APN_TABLE_URI, values);
        Cursor cursor = (uri == null) ? null : mContext.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            short id = cursor.getShort(cursor.getColumnIndex("_id"));
            cursor.close();
            rowId = id;
        }
		return rowId;
    }
    
    /**
     * Get an APN entity from a designated datacursor.
     * @param cursor must point to a record in APN table.
     * @return an APN entity from the given cursor.
     */
    private APNEntity getApnEntity(Cursor cursor)
    {
    	int id_index = cursor.getColumnIndex("_id");
		int name_index = cursor.getColumnIndex("name");
		int apn_index = cursor.getColumnIndex("apn");
		int proxy_index = cursor.getColumnIndex("proxy");
		int port_index = cursor.getColumnIndex("port");
		int user_index = cursor.getColumnIndex("user");
		int pwd_index = cursor.getColumnIndex("password");
		int mcc_index = cursor.getColumnIndex("mcc");
		int mnc_index = cursor.getColumnIndex("mnc");
		int mmsProxy_index = cursor.getColumnIndex("mmsproxy");
		int mmsPort_index = cursor.getColumnIndex("mmsport");
		
		APNEntity entity = new APNEntity();
		if(id_index != -1)
			entity.setId(cursor.getShort(id_index));
		if (name_index != -1)
			entity.setName(cursor.getString(name_index));
		if(apn_index != -1)
			entity.setApn(cursor.getString(apn_index));
		if(proxy_index != -1)
			entity.setProxy(cursor.getString(proxy_index));
		if(port_index != -1)
			entity.setPort(cursor.getString(port_index));
		if(user_index != -1)
			entity.setUser(cursor.getString(user_index));
		if(pwd_index != -1)
			entity.setPassword(cursor.getString(pwd_index));
		if(mcc_index != -1)
			entity.setMcc(cursor.getString(mcc_index));
		if(mnc_index != -1)
			entity.setMnc(cursor.getString(mnc_index));
		if(mmsProxy_index != -1)
			entity.setMmsProxy(cursor.getString(mmsProxy_index));
		if(mmsPort_index != -1)
			entity.setMmsPort(cursor.getString(mmsPort_index));
		
		return entity;
    }
    
    /**
     * Get a True APN from standard apn table.
     * @param apnType APN type.
     * @return ID of the first True APN of the given type, or -1 if none exists.
     */
    private int getTrueAPN(APNType apnType)
    {
		Cursor cursor = mContext.getContentResolver().query(APN_TABLE_URI,null, null, null, null);
		if (cursor != null)
		{
			int apnAmount = cursor.getCount();
			cursor.moveToFirst(); 
			for(int i = 0; i < apnAmount; i++)
			{
				APNEntity entity = this.getApnEntity(cursor);
				if(checkAPNisTrue(entity, apnType))
				{
					short id = cursor.getShort(cursor.getColumnIndex("_id"));
					cursor.close();
					return id;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return -1;
    }
    
    /**
     * Check if a None WAP APN.
     * @param apn to be checked.
     * @return true if it is a Net(Not WAP) APN.
     * @see APNType
     */
    private boolean isNetApn(APNEntity apn)
    {
    	if(!this.isWapApn(apn))
    		return true;
    	else
    		return false;
    }
    
    /**
     * Check if a True Net APN.
     * @param apn to be checked.
     * @return true if it is a True Net APN.
     * @see APNType
     */
    private boolean isNetApnTrue(APNEntity apn)
    {
    	if(isNetApn(apn))
    	{
    		if(this.mSimType == SimType.China_Telecom)
	    	{
	    		String user = apn.getUser();
	    		String pwd = apn.getPassword();
	    		if(user == null ||(user != null && user.equals(""))
	    				|| pwd == null ||(pwd != null && pwd.equals("")))
	    			return false;
	    		else
	    			return true;
	    	}
	    	return true;
    	}
    	
    	return false;
    }
    
    /**
     * Check if a True WAP APN.
     * @param apn to be checked.
     * @return true if it is a True WAP APN.
     * @see APNType
     */
    private boolean isWapApnTrue(APNEntity apn)
    {
    	if(this.isWapApn(apn))
    	{
    		String proxy = apn.getProxy();
    		String port = apn.getPort();
    		String mmsProxy = apn.getMmsProxy();
    		String mmsPort = apn.getMmsPort();
    		switch(this.mSimType)
			{
    			case China_Mobile:
    			case China_Unicom:
					if(proxy == null || (proxy != null && proxy.equals("")) 
    						|| ((WAP_PROXY.equals(proxy) || WAP_PROXY2.equals(proxy)) && PROXY_PORT.equals(port)))
    				{
    					if(mmsProxy == null || (mmsProxy != null && mmsProxy.equals("")) 
    							|| ((WAP_PROXY.equals(mmsProxy) || WAP_PROXY2.equals(mmsProxy)) && PROXY_PORT.equals(mmsPort)))
    					{
    						return true;
    					}
    				}
					break;
    			case China_Telecom:
    				if(proxy == null || (proxy != null && proxy.equals("")) 
    						|| ((TELECOM_WAP_PROXY.equals(proxy) || TELECOM_WAP_PROXY2.equals(proxy)) && PROXY_PORT.equals(port)))
    				{
    					if(mmsProxy == null || (mmsProxy != null && mmsProxy.equals("")) 
    							|| ((TELECOM_WAP_PROXY.equals(mmsProxy) || TELECOM_WAP_PROXY2.equals(mmsProxy)) && PROXY_PORT.equals(mmsPort)))
    					{
    						String user = apn.getUser();
    			    		String pwd = apn.getPassword();
    			    		if(user != null &&(user != null && !user.equals(""))
    			    				&& pwd != null && !(pwd != null && pwd.equals("")))
    			    			return true;
    					}
    				}
    				break;
    			default:
    				// Other SIM types accept any WAP APN
    				return true;
			}
    	}
		return false;
    }
    
    /**
     * This method accesses the preferred apn table directly and sets designated APN with given 
     * apn ID as default APN. 
     * @param apnId to be set as default APN.
     * @return true if setting is successful, false if failed.
     * @see APNEntity
     */
    final boolean setDefaultAPN(int apnId)
	{
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("apn_id", apnId);
        boolean ret = false;
		try {
			resolver.update(PREFERRED_APN_URI, values, null, null);
	        
	        Cursor c = resolver.query(PREFERRED_APN_URI, new String[] { "name", "apn" },
	                "_id=" + apnId, null, null);
	        if (c != null) {
	        	ret = true;
	            c.close();
	        }
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return ret;
	}
    
    
    /**
     * Utility method to check if the given APN is a True APN by APN type.
     * @param apn to be checked.
     * @param apnType declares the type of current APN. 
     * @return true if it is a True APN, otherwise false.  
     */
    public boolean checkAPNisTrue(APNEntity apn, APNType apnType)
    {
    	if(apn == null)
    	{
    		Log.e(TAG, "checkAPNisTrue false,apn is null");
    		return false;
    	}
    	else
    	{
    		if(!this.mMccNumber.equals(apn.getMcc()) || !this.mMncNumber.equals(apn.getMnc()))
    		{
    			Log.w(TAG, "checkAPNisTrue false, apn.mcc or apn.mnc is wrong");
    			return false;
    		}
    		else
    		{
    			if((APNType.Wap == apnType && !this.isWapApnTrue(apn))
    				|| (APNType.Net == apnType && !this.isNetApnTrue(apn)))
    			{
    				return false;
    			}
    			else if(!this.isNetApnTrue(apn) && !this.isWapApnTrue(apn))
    				return false;
        		else
        			return true;
    		}
    	}
    	
    }
    
    /**
     * This method automatically checks if the SIM type is not Null or Unknown.
     * The method then obtains True APN ID from standard apn table to see if it already exists. 
     * While the method obtains the default APN ID from standard apn table to see if is the True APN ID.
     * @param apnType true data packet type of APN. 
     * @return true if True APN exists and is (or is now set as) the default APN, or new True APN is successfully created, 
     * otherwise false.
     * @see APNType
     */
    public boolean checkAndSetDefaultAPN(APNType apnType)
    {
    	boolean ret = false;
    	if(this.mSimType == SimType.Null)
    	{
    		Log.e(TAG, "checkAndSetDefaultAPN error,_simType is null");
    		ret = false;
    	}
    	else if(this.mSimType == SimType.Unknown)
    	{
    		Log.e(TAG, "checkAndSetDefaultAPN error,_simType is Unknown");
    		ret = false;
    	}
    	else
    	{
    		int trueApnId = this.getTrueAPN(apnType);
    		if(-1 == trueApnId)//True APN does not exist
    		{
    			trueApnId = this.createDefaultAPN(apnType);
    			if(-1 != trueApnId)
    			{
    				this.setDefaultAPN(trueApnId);
    				ret = true;
    			}
    		}
    		else//True APN already exists
    		{
    			if(this.getDefaultAPN() == null || trueApnId != this.getDefaultAPN().getId())
    			{
    				this.setDefaultAPN(trueApnId);
    			}
    			ret = true;
    		}
    	}
		return ret;
    }
    
    /**
     * Delete APN(s) by name.
     * @param name APN name to be deleted
     */
    public void deleteAPN(String name)
    {
		mContext.getContentResolver().delete(APN_TABLE_URI, "name=?", new String[] { name });
    }
    
    /**
     * Get current APN data packet type no matter whether it is a True APN or False APN.
     * @return current APN type.
     * @see ApnAccessorType
     */
    public ApnAccessorType getAPNType()
    {
    	try
    	{
    		APNEntity apn = this.getDefaultAPN();
    		if(null == apn)
    			return ApnAccessorType.WIFI;
    		switch(this.mSimType)
        	{
        		case China_Mobile:
        		{
        			return this.isWapApn(apn)?ApnAccessorType.CMWAP:ApnAccessorType.CMNET;
        		}
        		case China_Unicom:
        			return this.isWapApn(apn)?ApnAccessorType.UNIWAP:ApnAccessorType.UNINET;
        		case China_Telecom:
        			return this.isWapApn(apn)?ApnAccessorType.CTWAP:ApnAccessorType.CTNET;
        		default:
        			break;
        	}
    	}catch(Exception e)
    	{
    		Log.w(TAG, "getAPNType error",e);
    	}
    	
    	return ApnAccessorType.WIFI;
    }
    
    /**
     * Get default APN from standard apn table.
     * @return The default APN of current SIM card, or null if failed.
     */
    public APNEntity getDefaultAPN()
    {
    	Cursor cursor = mContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
    	APNEntity apn = null;
    	if((cursor != null) && (cursor.getCount() > 0))
    	{
			cursor.moveToFirst();
    		apn = this.getApnEntity(cursor);
    		cursor.close();
    	}
    	else if(cursor != null)
    	{
    		cursor.close();
    	}
    	
    	return apn;
    }
    
    /**
     * Check if a designated APN is a WAP APN.
     * @param apn to be checked
     * @return true if it is a WAP APN.
     */
    public boolean isWapApn(APNEntity apn)
    {
    	if(apn == null)
    		return false;
    	else
    	{
    		String proxy = apn.getProxy();
    		String mmsProxy = apn.getMmsProxy();
    		if((proxy != null && !proxy.equals("")) || (mmsProxy != null && !mmsProxy.equals("")))
    			return true;
    		else
    			return false;
    	}
    }
    
    /**
     * Show APN(s) provided by current SIM card.
     */
    public void showAPNList()
    {
    	Cursor cursor = mContext.getContentResolver().query(APN_TABLE_URI,	null, null, null, null);	
		if (cursor != null)
		{	
			int apnAmount = cursor.getCount();
			
			int colCnt=cursor.getColumnCount(); 
			cursor.moveToFirst(); 
			for(int i = 0; i < apnAmount; i++)
			{
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String current = cursor.getString(cursor.getColumnIndex("current"));
				String numeric = cursor.getString(cursor.getColumnIndex("numeric"));
				if((type != null && type.equals("default")) 
						&& (current != null && current.equals("1"))
						&& (numeric != null && numeric.equals(mNumeric)))
				{
					Map map = new HashMap();
					for(int j = 0; j < colCnt; j++)
					{
						String key = cursor.getColumnName(j);
						String value = cursor.getString(j);
						map.put(key, value);
					}
					this.mApnList.add(map);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		String[] items=new String[this.mApnList.size()];
		
		for(int i=0;i<this.mApnList.size();i++)
		{
			items[i]=(String)((Map)this.mApnList.get(i)).get("name");
		}
		new AlertDialog.Builder(mContext).setTitle("可用接入点")
		.setIcon(android.R.drawable.arrow_down_float)
		.setItems(items, new ApnSelectListener(this)).create().show(); 		
    }
    private SimInfoManager mTelephonyManager;
    private String mNumeric;
    private String mMncNumber;
    private String mMccNumber;
    private Context mContext;
    private SimType mSimType;
    List mApnList;
    
}
