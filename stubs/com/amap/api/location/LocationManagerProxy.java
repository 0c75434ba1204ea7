/*
 * Stand-in for the AMap location SDK's LocationManagerProxy (old 1.x API): hands requests on
 * to android.location.LocationManager and the host's fixes back as AMapLocation. The AMap
 * provider "lbs" (network positioning) is the host's network provider. The city comes from
 * the host's Geocoder where it has one, else from the fix's extras ("city").
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private static final String LBS = "lbs";

    private final Context mContext;

    private final LocationManager mLocationManager;

    private final Map<AMapLocationListener, LocationListener> mListeners =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        LocationListener hostListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                AMapLocation aMapLocation = new AMapLocation(location);
                aMapLocation.setCity(cityOf(location));
                listener.onLocationChanged(aMapLocation);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }
        };
        removeUpdates(listener);
        mListeners.put(listener, hostListener);
        mLocationManager.requestLocationUpdates(LBS.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
                minTime, minDistance, hostListener);
    }

    private String cityOf(Location location) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    return addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                // no answer from the host's geocoder: fall back on the extras
            }
        }
        return location.getExtras() == null ? null : location.getExtras().getString("city");
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener hostListener = mListeners.remove(listener);
        if (hostListener != null) {
            mLocationManager.removeUpdates(hostListener);
        }
    }

    public void destory() {
        for (LocationListener hostListener : mListeners.values()) {
            mLocationManager.removeUpdates(hostListener);
        }
        mListeners.clear();
    }
}
