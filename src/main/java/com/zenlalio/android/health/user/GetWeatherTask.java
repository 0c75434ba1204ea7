/*
 * A thin front for weather queries: it checks the city, then passes the city, client version, user
 * id and listener to GetWeatherHandler, which it creates on construction and releases in quit.
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.health.util.LogUtils;

public class GetWeatherTask {
	private static final String TAG = "GetWeatherTask";
	private GetWeatherHandler mHandler;
	
	public interface WeatherCompleteListener {
        public void onWeatherComplete(int resultCode, String extendValue, Object result);
    }

	public GetWeatherTask() {
		LogUtils.d(TAG, "GetWeatherTask() <init>");
		mHandler = new GetWeatherHandler();
	}

	public void quit() {
		mHandler.quit();
		mHandler = null;
	}

	public void queryWeather(String city, String clientVer, String uid, 
	        WeatherCompleteListener weatherCompleteListener){
	    // A null or empty city ends the call after logging, so the listener is not called.
	    if(city == null || city.isEmpty()) {
	        LogUtils.d(TAG, "queryWeather city is null");
            return;
	    }
	    mHandler.queryWeather(city, clientVer, uid,
				weatherCompleteListener);
	}
}
