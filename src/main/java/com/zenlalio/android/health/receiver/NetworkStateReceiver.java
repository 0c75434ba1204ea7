/*
 * Tracks which kind of data network is connected and tells registered observers when connectivity
 * appears or disappears. The connectivity service is polled for Wi-Fi, mobile and WiMAX in that
 * order. The result goes into a static type field, which getInstance refreshes through
 * checkNetwork and onReceive refreshes on each broadcast. Both the type and the observer list are
 * static, so every instance, including one the system creates for a broadcast, reads and writes
 * the same state. Observers hear only transitions between no network and some network, not
 * switches from one network type to another.
 */
package com.zenlalio.android.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    /**
     * -1 marks that no network is connected; isNetworkAvailable compares the stored type against
     * it.
     */
    public static final int NETWORK_TYPE_UNUSEFUL = -1;
    public static final int NETWORK_TYPE_MOBILE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_WIMAX = 2;
    /**
     * Created lazily by the first registration; while it is null, notifications do nothing.
     */
    private static ArrayList<NetworkObserver> mObserverArray;

    private static int mCurrentNetworkType = NETWORK_TYPE_UNUSEFUL;
    private static NetworkStateReceiver sInstance = null;

    public NetworkStateReceiver() {
        // Every construction, including one made by the system for a broadcast, becomes the
        // instance that getInstance returns.
        sInstance = NetworkStateReceiver.this;
        LogUtils.d(TAG, "NetworkStateReceiver init<>");
    }

    /**
     * Runs checkNetwork on every call, not just the first, so the static type is current when the
     * instance is returned.
     */
    public static NetworkStateReceiver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkStateReceiver();
        }
        sInstance.checkNetwork(context);
        return sInstance;
    }

    public static final int getCurrentNetworkType() {
        return mCurrentNetworkType;
    }

    public boolean isNetworkAvailable() {
        return mCurrentNetworkType != NETWORK_TYPE_UNUSEFUL;
    }

    public boolean checkNetwork(Context context) {
        boolean needSync = false;
        // The string is the connectivity service name, the same value Context.CONNECTIVITY_SERVICE
        // holds.
        ConnectivityManager conn_man = (ConnectivityManager) context.getSystemService("connectivity");
        // Checks run Wi-Fi, then mobile, then WiMAX, and each match overwrites the type, so the
        // last connected one wins: with both Wi-Fi and mobile connected the stored type is
        // NETWORK_TYPE_MOBILE (0).
        NetworkInfo network_info = conn_man.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network_info != null && network_info.isAvailable()
                && network_info.isConnected()) {
            mCurrentNetworkType = NETWORK_TYPE_WIFI;
            LogUtils.d(TAG, "checkNetwork(), WIFI network is connected");
            needSync = true;
        }
        network_info = conn_man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network_info != null && network_info.isAvailable()
                && network_info.isConnected()) {
            mCurrentNetworkType = NETWORK_TYPE_MOBILE;
            LogUtils.d(TAG, "checkNetwork(), mobile network is connected");
            needSync = true;
        }
        network_info = conn_man.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (network_info != null && network_info.isAvailable()
                && network_info.isConnected()) {
            mCurrentNetworkType = NETWORK_TYPE_WIMAX;
            LogUtils.d(TAG, "checkNetwork(), ViMax network is connected");
            needSync = true;
        }
        if (needSync) {
            LogUtils.d(TAG, "checkNetwork(), network is available!");
        } else {
            // No check matched, so the type is reset even if an earlier call had stored a
            // connected type.
            mCurrentNetworkType = NETWORK_TYPE_UNUSEFUL;
            LogUtils.d(TAG, "checkNetwork(), network is disavailable!");
        }
        return needSync;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive(), network state is needsync!");
        boolean needSync = false;
        // Saved before the checks below overwrite the shared type, so the transition can be judged
        // afterwards.
        int oldtype = mCurrentNetworkType;
        ConnectivityManager conn_man = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo network_info = conn_man.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network_info != null && network_info.isAvailable()
                && network_info.isConnected()) {
            mCurrentNetworkType = NETWORK_TYPE_WIFI;
            LogUtils.d(TAG, "onReceive(), WIFI network is connected");
            needSync = true;
        }
        network_info = conn_man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network_info != null && network_info.isAvailable()
                && network_info.isConnected()) {
            mCurrentNetworkType = NETWORK_TYPE_MOBILE;
            LogUtils.d(TAG, "onReceive(), mobile network is connected");
            needSync = true;
        }
        network_info = conn_man.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (network_info != null && network_info.isAvailable()
                && network_info.isConnected()) {
            mCurrentNetworkType = NETWORK_TYPE_WIMAX;
            LogUtils.d(TAG, "onReceive(), ViMax network is connected");
            needSync = true;
        }
        if (!needSync) {
            mCurrentNetworkType = NETWORK_TYPE_UNUSEFUL;
            LogUtils.d(TAG, "onReceive(), network state disconnect");
        }

        // If network state changes
        if (oldtype == NETWORK_TYPE_UNUSEFUL) {
            // Coming from no network, any connected type counts as coming up; for example, -1 to 1
            // notifies true.
            if (oldtype != mCurrentNetworkType) {
                notifyNetworkStateChanged(true);
            }
        } else {
            // Coming from a connected type, only a drop to -1 notifies false; a move from Wi-Fi
            // (1) to mobile (0) sends nothing.
            if (mCurrentNetworkType == NETWORK_TYPE_UNUSEFUL) {
                notifyNetworkStateChanged(false);
            }
        }
    }

    private void notifyNetworkStateChanged(boolean isAvailable) {
        if (mObserverArray != null) {
            // Iterates over a copy, so an observer may register or unregister from inside its
            // callback without breaking this loop.
            for (NetworkObserver observer : new ArrayList<NetworkObserver>(mObserverArray)) {
                observer.onNetworkStateChanged(isAvailable);
            }
        }
    }

    public void registerNetworkObserver(NetworkObserver networkobserver) {
        if (mObserverArray == null) {
            mObserverArray = new ArrayList<NetworkObserver>();
        }
        // Duplicates, judged by equals, are ignored, so each observer is called at most once per
        // change.
        if (!mObserverArray.contains(networkobserver)) {
            mObserverArray.add(networkobserver);
        }
    }

    public void unregisterNetworkObserver(NetworkObserver networkobserver) {
        if (mObserverArray != null) {
            // Removing an observer that was never registered does nothing.
            mObserverArray.remove(networkobserver);
        }
    }

    public interface NetworkObserver {
        public void onNetworkStateChanged(boolean isAvailable);
    }
}
