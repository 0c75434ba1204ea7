/*
 * Lazily creates one instance that keeps the Context from its first call; later calls return that
 * instance and ignore their argument.
 */
package com.zenlalio.android.health.database;

import android.content.Context;

public class AQRecordDbHelper {

	private static final String TAG = "AlcoholRecordDbHelper";
	private static AQRecordDbHelper mInstance;
	private Context mContext;
	
	private AQRecordDbHelper(Context context) {
		mContext = context;
	}
	
	public static AQRecordDbHelper getInstance(Context context) {
		if(mInstance == null)
			mInstance = new AQRecordDbHelper(context);
		
		return mInstance;
	}
	
	
}
