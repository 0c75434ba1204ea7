/*
 * Stand-in for Baidu Frontia's LocationManagerImpl (its LBS cloud service). The current
 * location is the next fix of the host's android.location.LocationManager (network provider,
 * else GPS). Near users and POIs are those the stand-in was given, else none.
 */
package com.baidu.frontia.module.lbs;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerImpl {

    private static final int ERROR_NO_PROVIDER = 1;

    private static List<NearUser> sNearUsers = new ArrayList<NearUser>();

    private static List<POI> sNearPOIs = new ArrayList<POI>();

    private final LocationManager mLocationManager;

    public LocationManagerImpl(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setNearUsers(List<NearUser> users) {
        sNearUsers = users;
    }

    public static void setNearPOIs(List<POI> pois) {
        sNearPOIs = pois;
    }

    // the stand-in service takes any key
    public void setApiKey(String apiKey) {
    }

    public void getCurrentLocation(final LbsQueryTask.LbsQueryListener<Location> listener) {
        String provider = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (!mLocationManager.isProviderEnabled(provider)) {
            listener.onFailure(ERROR_NO_PROVIDER, "no location provider is enabled");
            return;
        }
        mLocationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                listener.onSuccess(new Location(location.getLatitude(), location.getLongitude()));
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
        }, Looper.getMainLooper());
    }

    public void getNearUsers(int accuracy, int radius, LbsQueryTask.LbsQueryListener<List<NearUser>> listener) {
        listener.onSuccess(new ArrayList<NearUser>(sNearUsers));
    }

    public void getNearPOIs(LbsQueryTask.LbsQueryListener<List<POI>> listener) {
        listener.onSuccess(new ArrayList<POI>(sNearPOIs));
    }
}
