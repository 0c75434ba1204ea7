/*
 * Static lazy cache for four managers. Each getter fetches its manager from that class's
 * getInstance on the first call and returns the stored reference on later calls. Only the context
 * passed on that first call reaches getInstance; later contexts are ignored for that manager.
 */
package com.zenlalio.android.health.component;

import android.content.Context;

import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.user.UserManager;

public class ComponentFactory {

    /**
     * Each field stays null until its getter is first called, then holds that manager for the life
     * of the process.
     */
    private static UserManager mUserManager = null;
    private static RecordManager mRecordManger = null;
    private static PictureManager mPictureManager = null;
    private static NetworkStateReceiver mNetworkStateManager = null;

    public static PictureManager getPictureManager(Context context) {
        if (mPictureManager == null) {
            mPictureManager = PictureManager.getInstance(context);
        }
        return mPictureManager;
    }

    public static UserManager getUserManager(Context context) {
        if (mUserManager == null) {
            mUserManager = UserManager.getInstance(context);
        }
        return mUserManager;
    }

    public static RecordManager getRecordManager(Context context) {
        if (mRecordManger == null) {
            mRecordManger = RecordManager.getInstance(context);
        }
        return mRecordManger;
    }

    public static NetworkStateReceiver getNetworkStateManager(Context context) {
        if (mNetworkStateManager == null) {
            mNetworkStateManager = NetworkStateReceiver.getInstance(context);
        }
        return mNetworkStateManager;
    }
}
