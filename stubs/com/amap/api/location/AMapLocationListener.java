/*
 * Stand-in for the AMap location SDK's AMapLocationListener (old 1.x API, which extends
 * android.location.LocationListener).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
