package com.iflytek.util.system;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

/**
 * Provide needed network information and operations for network connection.
 *
 */
public class ConnectionManager 
{
	static final String TAG = "ConnectionMgr";

	/** Network feature for MMS connections */
    public static final String FEATURE_ENABLE_MMS = "mms";
    /** Network feature for WAP connections */
    public static final String FEATURE_ENABLE_WAP = "wap";
    /** Network feature for Internet connections */
    public static final String FEATURE_ENABLE_INTERNET = "internet";
	
    /**
     * Check whether the air plane mode is on.
     * @return True if it is on otherwise false.
     */
	public boolean isAirPlaneModeOn()
	{		
		try
		{
			return  (Settings.System.getInt(mContentResolver, Settings.System.AIRPLANE_MODE_ON)==1);
		}
		catch(Settings.SettingNotFoundException ex)
		{
			Log.e(TAG, "isAirPlaneModeOn error", ex);
			return false;
		}
		
	}
	
	/**
	 * Set the air plane mode to true or false .
	 * @param isAirMode Indicate whether it is a air plane mode.
	 * @return True if the setting was written otherwise false.
	 */
	public boolean setAirPlaneMode (boolean isAirMode)
	{
		
		if (Settings.System.putInt(mContentResolver, Settings.System.AIRPLANE_MODE_ON, isAirMode ? 1 : 0))
		{
			// Post an intent to reload
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", isAirMode);
			mContext.sendBroadcast(intent);
			return true;
		} 
		else 
		{
			return false;
		}
		
	}
	
	/**
	 * Construct a ConnectionManager object which is responsible for 
	 * obtaining connection aspect information.
	 * @param ctx used for contructing real functional object.
	 */
	public ConnectionManager (Context ctx)
	{
		mConMgr =  (ConnectivityManager)(ctx.getSystemService (Context.CONNECTIVITY_SERVICE));
		mNetworkInfo = mConMgr.getActiveNetworkInfo();
		mContentResolver = ctx.getContentResolver();
		mContext = ctx;
	}
	
	
	
	/**
	 * Check whether the wifi is open.
	 * @return True if it is open otherwise false. 
	 */
	public boolean isWiFiOn()
	{
		try 
		{
			return (Settings.Secure.getInt(mContentResolver, Settings.Secure.WIFI_ON) == 1);
		} catch (Settings.SettingNotFoundException e)
		{
			Log.e(TAG, "isWiFiOn error",e);
			return false;
		}
	}
	
	/**
	 * Set the wifi on / off depends on the isOn.
	 * @param isOn True if on otherwise off.
	 * @return True if the setting was written otherwise false. 
	 */
	public boolean setWiFiMode(boolean isOn)
	{
		return Settings.Secure.putInt(mContentResolver, Settings.Secure.WIFI_ON, isOn ? 1 : 0);		
	}
	
	/**
	 * Begin using the Internet feature of the mobile network
	 * @return output code of type of communication started
	 */
	public int Connect () 
	{
	    synchronized (this) 
	    {
	        return mConMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_INTERNET);
	    }
	}

	/**
	 * Gets the current type of network connection
	 * @return Integer identifying the type of current network connection
	 */
	public int getCurrentNetworkType()
	{
		int networkType = -1;
	    NetworkInfo info[] = mConMgr.getAllNetworkInfo();
		if (info != null && info.length>0)
		{
			for (int i = 0; i < info.length; i++)
			{
				if (info[i].isConnected())
				{
					networkType = info[i].getType();
					if(networkType == ConnectivityManager.TYPE_WIFI)
						return networkType;
				}
			}
		}
		
		return networkType;

	}
	
	/**
	 * Gets the additional information of the connected
	 * @return Additional information of the connected network.
	 */
	public String getNetworkExtraInfo()
	{
		return mNetworkInfo!=null?mNetworkInfo.getExtraInfo():null;
	}

	/**
	 * Gets the type of sub network.
	 * @return Type of sub network.
	 */
	public String getNetworkSubtypeName()
	{
		return mNetworkInfo!=null?mNetworkInfo.getSubtypeName():null;
	}

	/**
	 * Return true if there are any available network connections
	 * @return true is there are any available network connections.
	 */
	public boolean isNetworkAvailable()
	{
		return mNetworkInfo!=null?mNetworkInfo.isAvailable():false;

	}

	/**
	 * Return true if there are any connected network connections
	 * @return True if there are any connected network connections otherwise false.
	 */
	public boolean isNetworkConnected()
	{
	       boolean ret = false;
	       NetworkInfo info[] = mConMgr.getAllNetworkInfo();
	       if (info != null)
	       {
	    	   for (int i = 0; i < info.length; i++)
	    	   {
	               if (info[i].getState() == NetworkInfo.State.CONNECTED)
	               {
	                   ret = true;
	                   break;
	               }
	          }
	      }
	      return ret;
	}

	private Context mContext;
	
	private ContentResolver mContentResolver;
	
    private ConnectivityManager mConMgr;
    
    private NetworkInfo mNetworkInfo;

}
