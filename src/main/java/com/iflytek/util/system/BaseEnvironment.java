/*
 * Caches device and app facts for an Android app: screen size, orientation and density, package
 * version, a channel id and name read from an XML resource, network availability, and an HTTP
 * proxy taken from the default APN. onConfigurationChanged fills the display and version fields,
 * so the screen getters return zero until it has run at least once. networkConnectionChange sets
 * availability and then either clears or installs the JVM proxy system properties along with the
 * HttpHost, Basic login string and credentials. Channel values are parsed lazily by their getters.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.util.log.Logging;
import com.iflytek.util.security.Base64;

import java.io.IOException;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseEnvironment
{
	
	private static final String TAG = "BaseEnvironment";
	
	public static final int LDPI_240 = 240;
	public static final int MDPI_320 = 320;
	
	public static final int HDPI_480 = 480;
	public static final int HDPI_540 = 540;
	public static final int HDPI_640 = 640;
	public static final int HDPI_720 = 720;
	public static final String PLATFORM = "android";
	
	private Configuration mConfig = new Configuration();
	
	private String mChannelId;
	
	private String mChannelName;
	
	private int mVersionCode;
	
	private String mVersionName;
	
	private int mScreenWidth ;
	
	private int mScreenHeight ;
	
	private boolean mIsLandscape ;
	
	private boolean mNetworkAvailable ;
	
	private int mDisplayMetricsWidth ;
	
	private float mDensity ;
	
	private String mBasicLogin = null;
	
	private HttpHost mHttpHost = null;
	
	private UsernamePasswordCredentials mCreds = null;
	
	private int mSdkVersion;
	
	private boolean mDensityFetched = false;
	
	public int getAbsScreenHeight(){
		// Returns the longer side whatever the orientation, e.g. a 1280x720 landscape display
		// gives 1280, and the same panel held in portrait also gives 1280.
		return mIsLandscape? mScreenWidth: mScreenHeight;
	}
	
	public int getAbsScreenWidth(){
		return mIsLandscape? mScreenHeight: mScreenWidth;
	}
	
	public String getBasicLogin() {
		return mBasicLogin;
	}

	/**
	 * A null field triggers a parse that fills both channel fields at once; if the XML has no id
	 * element the field stays null and every call parses the resource again.
	 */
	public String getChannelId(Context context, int resid) {
		if(null == mChannelId)	
			readChannelConfig(context, resid);
		return mChannelId;
	}

	public String getChannelName(Context context, int resid) {
		if(null == mChannelName)
			readChannelConfig(context, resid);
		return mChannelName;
	}

	public Configuration getConfiguration() {
		return mConfig;
	}
	
	public float getDensity() {
		return mDensity;
	}
	
	public int getDisplayMetricsWidth() {
		return mDisplayMetricsWidth;
	}

	public HttpHost getHttpHost(){
		return mHttpHost;
	}
	
	public int getScreenHeight() {
		return mScreenHeight;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}
	
	public int getSdkVersion(){
		// Zero serves as the not-yet-read marker, since Build.VERSION.SDK is a string that has to
		// be parsed.
		if(mSdkVersion == 0){
			mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		}
		return mSdkVersion;
	}
	
	
	public String getSysResolution() {
		// Picks the shorter side, so a 1280x720 display yields "720" in either orientation.
		return (isScreenLandscape() ? (String.valueOf(getScreenHeight())):(String.valueOf(getScreenWidth())));
	}
	
	public UsernamePasswordCredentials getUserPasswordCred() {
		return mCreds;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public boolean isNetworkAvailable() {
		return mNetworkAvailable;
	}
	
	public boolean isScreenLandscape() {
		return mIsLandscape;
	}	

	private void readChannelConfig(Context context, int resid) {
		Resources resource=context.getResources();
		XmlResourceParser parser=resource.getXml(resid);
		String textString=null;  
		try
		{
            int eventType = parser.getEventType();

	        // Holds 1 while inside an id element, 2 inside a name element, and 0 otherwise, so
	        // that TEXT events are only captured within those two elements.
	        int tag = 0;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {	
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                        
                    case XmlPullParser.START_TAG:
                    	textString = parser.getName();
                    	if(textString.equalsIgnoreCase("id"))
                    		tag = 1;
                    	else if(textString.equalsIgnoreCase("name"))
                    		tag = 2;
                        break;
                        
                    case XmlPullParser.END_TAG:
                    	// Resetting on every closing tag stops whitespace or text after </id> from
                    	// overwriting the captured value.
                    	tag = 0;
                        break;
                        
                    case XmlPullParser.TEXT:
                    	if(1 == tag)
                    		mChannelId = parser.getText();
                    	else if(2 == tag)
                    		mChannelName = parser.getText();
                        break;
                }
                
                eventType = parser.next();
            }
		}catch (XmlPullParserException e) {
			// On a parse or IO error the fields keep whatever was read before the failure and may
			// stay null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Strips the JVM-wide proxy properties and the cached proxy and auth values so that later
	 * requests go direct.
	 */
	private void removeNetwordProxy() {
        Properties systemProperties = System.getProperties();
        systemProperties.remove("proxySet");
        systemProperties.remove("http.proxyHost");
        systemProperties.remove("http.proxyPort");
        
        mBasicLogin = null;
        mHttpHost = null;
        mCreds = null;
		return;
	}

	private void setNetworkProxy(Context context, SimInfoManager telManager) {
		ApnManager apnManager = new ApnManager(context, telManager);
		APNEntity apnEntity = apnManager.getDefaultAPN();
		// A proxy is installed only when both host and port are non-empty; otherwise everything is
		// cleared, after which the credential block below may set auth again on its own.
		if(apnEntity!=null && apnEntity.getProxy()!= null && apnEntity.getProxy().length()>0 && apnEntity.getPort() != null && apnEntity.getPort().length()>0 

				) {
	        Properties systemProperties = System.getProperties();
	        systemProperties.put("proxySet", "true");
	        systemProperties.setProperty("http.proxyHost", apnEntity.getProxy());
			systemProperties.setProperty("http.proxyPort", apnEntity.getPort());
		
			Logging.i(TAG, "set proxy:"+ apnEntity.getProxy() + " / " + apnEntity.getPort());

			// The APN port string has to be numeric for parseInt, and by this point the system
			// properties are already set.
			mHttpHost = new HttpHost(apnEntity.getProxy(), Integer.parseInt(apnEntity.getPort()));
		
		} else {
			removeNetwordProxy();
		}

		// Requires a non-empty user but accepts an empty password; the login string is Base64 of
		// "user:password".
		if(apnEntity != null && apnEntity.getUser()!=null && apnEntity.getUser().length()>0 && apnEntity.getPassword()!=null) {
			mBasicLogin = com.iflytek.util.security.Base64.encode((apnEntity.getUser()+":"+apnEntity.getPassword()).getBytes());

			mCreds = new UsernamePasswordCredentials(apnEntity.getUser(), apnEntity.getPassword());//-------use username and password
		} else {
			mBasicLogin = null;
			mCreds = null;
        }
		
		return ;
	}
	
	
	public void networkConnectionChange(Context context, SimInfoManager telManager){
		//Determine whether the network is available
		ConnectionManager cm = new ConnectionManager(context);
		mNetworkAvailable = cm.isNetworkConnected();
		
		//Set proxy from the default APN
		if(cm.getCurrentNetworkType() == ConnectivityManager.TYPE_WIFI)
			removeNetwordProxy();
		else 
			setNetworkProxy(context, telManager);
	}
	
	public void onConfigurationChanged(Configuration newConfigurationconfig,
			Context context){

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The metrics width is refreshed on every call, unlike the screen size below.
		mDisplayMetricsWidth = dm.widthPixels;
		/**
		 * Only refresh the screen size when the orientation changed or the size is not known yet.
		 */
		if((mConfig.orientation != newConfigurationconfig.orientation) || mScreenWidth <= 0 || mScreenHeight <=0){
			mScreenWidth = display.getWidth();
			mScreenHeight = display.getHeight();
		}
		
		// Density is captured from the first call only and never refreshed.
		if(!mDensityFetched){
			mDensity = dm.density;
			mDensityFetched = true;
		}

		// A square display, where height equals width, counts as landscape.
		if(mScreenHeight > mScreenWidth){
			mIsLandscape = false;
		} else {
			mIsLandscape =  true;
		}
				
		try {
			mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			mVersionName =context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			mVersionName = "1.1.0";
		}
		mConfig.updateFrom(newConfigurationconfig);

	}

}
