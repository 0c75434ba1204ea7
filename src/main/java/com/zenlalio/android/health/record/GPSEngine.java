/*
 * Merges two location sources into one callback: the platform GPS provider and the AMap location
 * library. startWork registers both, and a fix from either sets isReceivedGPSSignal. Once a GPS
 * fix arrives, isGpsLocate latches true, the AMap source is removed and destroyed, and any later
 * AMap fixes are ignored. GPS fixes reach the callback with type 0, and AMap fixes arrive as
 * network Locations with type 1. init must run before startWork or rebindGPS, because both use the
 * stored Context and LocationManager.
 */
package com.zenlalio.android.health.record;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zenlalio.android.health.util.LogUtils;

public class GPSEngine {

    private static final String TAG = "GPSEngine";

    public interface GPSCallBack {
        void onLocationChanged(Location location, int type);

        void onNetLocationChaged(Location ll, int type);
    }

    private Context mContext;

    private GPSCallBack mGPSCallBack;

    /**
     * Latches true on the first GPS fix and is never reset here, not even by stopWork, so AMap
     * fixes stay ignored for the rest of this engine's life.
     */
    private boolean isGpsLocate = false;

    /**
     * Gates only GPS deliveries; AMap fixes still reach the callback while this is set.
     */
    private boolean isPauseGPS = false;

    private boolean isReceivedGPSSignal = false;

    private LocationManager mGPSLocationManager;

    private LocationListener gpsListener;

    private LocationManagerProxy mAMapLocationManager;

    private AMapLocationListener mGaodeLocationListener;

    public void init(Context context) {
        LogUtils.d(TAG, "init()");
        this.mContext = context;
        mGPSLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void pauseGPS() {
        LogUtils.d(TAG, "pauseGPS()");
        isPauseGPS = true;
    }

    /**
     * Clears the pause and re-registers gpsListener, removing any earlier registration first;
     * updates are requested only if the GPS provider is enabled at this moment.
     */
    public void rebindGPS() {
        LogUtils.d(TAG, "rebindGPS()");
        isPauseGPS = false;
        if (mGPSLocationManager == null) {
            mGPSLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        } else {
            mGPSLocationManager.removeUpdates(gpsListener);
        }

        if (mGPSLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Same request as openGPS: at most one fix every 5000 ms, and only after a move of 5
            // metres.
            mGPSLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 5 * 1000, 5, gpsListener);
        }

    }

    public void startWork() {
        LogUtils.d(TAG, "startWork()");
        openGPS();
    }

    public void stopWork() {
        LogUtils.d(TAG, "stopWork()");
        // Releases both sources and nulls the AMap manager, so a later startWork builds a fresh
        // one; the latched flags keep their values.
        if (mGPSLocationManager != null && gpsListener != null) {
            mGPSLocationManager.removeUpdates(gpsListener);
        }

        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(mGaodeLocationListener);
            mAMapLocationManager.destory();
            mAMapLocationManager = null;
        }

    }

    private void openGPS() {
        LogUtils.d(TAG, "openGPS()");
        gpsListener = new LocationListener() {

            public void onLocationChanged(Location oriLocation) {
                isReceivedGPSSignal = true;
                isGpsLocate = true;
                // The first GPS fix retires the AMap source, so from then on only GPS feeds the
                // callback.
                if (mAMapLocationManager != null) {
                    mAMapLocationManager.removeUpdates(mGaodeLocationListener);
                    mAMapLocationManager.destory();
                    mAMapLocationManager = null;
                }
                // While paused, a fix still marks the signal as received and still retires AMap;
                // only the delivery is dropped.
                if (!isPauseGPS) {
                    if (mGPSCallBack != null) {
                        mGPSCallBack.onLocationChanged(oriLocation, 0);
                    }
                }
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // If GPS is off at start, only AMap supplies fixes until rebindGPS finds the provider
        // enabled.
        if (mGPSLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mGPSLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 5 * 1000, 5, gpsListener);
        }
        loadGaodeLocation();
    }

    private void loadGaodeLocation() {
        LogUtils.d(TAG, "loadGaodeLocation()");
        mGaodeLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                LogUtils.d(TAG, "loadGaodeLocation(),onLocationChanged()");
                // After any GPS fix, this branch only logs and delivers nothing.
                if (isGpsLocate) {
                    LogUtils.d(TAG, "loadGaodeLocation(),onLocationChanged(),isGpsLocate");
                } else {
                    isReceivedGPSSignal = true;
                    // Copies the AMap fix into a platform Location tagged with the network
                    // provider, carrying only latitude, longitude, altitude, time and accuracy, so
                    // the callback handles one type for both sources.
                    Location ll = new Location(LocationManager.NETWORK_PROVIDER);
                    ll.setLatitude(aMapLocation.getLatitude());
                    ll.setLongitude(aMapLocation.getLongitude());
                    ll.setAltitude(aMapLocation.getAltitude());
                    ll.setTime(aMapLocation.getTime());
                    ll.setAccuracy(aMapLocation.getAccuracy());
                    if (mGPSCallBack != null) {
                        LogUtils.d(TAG, "loadGaodeLocation(),onLocationChanged(),mGPSCallBack");
                        mGPSCallBack.onNetLocationChaged(ll, 1);
                    }
                    LogUtils.d(TAG, "loadGaodeLocation(),onLocationChanged(), end");
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // Requests AMap updates at most every 2000 ms with a 10 metre minimum move.
        mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
        mAMapLocationManager.requestLocationUpdates(
                "lbs", 2000, 10, mGaodeLocationListener);
    }

    public void registerGPSCallBack(GPSCallBack gpsCallBack) {
        LogUtils.d(TAG, "registerGPSCallBack()");
        // Replaces any earlier callback; deliveries check for null each time, so registering after
        // startWork is allowed.
        this.mGPSCallBack = gpsCallBack;
    }

    public void unRegistGPSCallBack() {
        LogUtils.d(TAG, "unRegistGPSCallBack()");
        mGPSCallBack = null;
    }

    /**
     * True once either source has produced a fix, even while GPS delivery is paused.
     */
    public boolean getIsReceivedGPSSignal() {
        return isReceivedGPSSignal;
    }
}
