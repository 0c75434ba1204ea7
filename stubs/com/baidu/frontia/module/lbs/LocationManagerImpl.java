/*
 * Stand-in for Baidu Frontia's LocationManagerImpl (its LBS cloud service). The current
 * location is the next fix of the host's android.location.LocationManager (network provider,
 * else GPS). Near users are those of the users the stand-in was given within the radius of it;
 * near POIs are the POIs it was given, nearest to it first.
 */
package com.baidu.frontia.module.lbs;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

    /** Answers a query from the phone's current location, or passes on the failure to find it. */
    private abstract static class FromHere<T> implements LbsQueryTask.LbsQueryListener<Location> {

        private final LbsQueryTask.LbsQueryListener<T> mListener;

        FromHere(LbsQueryTask.LbsQueryListener<T> listener) {
            mListener = listener;
        }

        abstract T answer(Location here);

        @Override
        public void onSuccess(Object here) {
            mListener.onSuccess(answer((Location) here));
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            mListener.onFailure(errCode, errMsg);
        }
    }

    private static float metres(Location from, Location to) {
        float[] result = new float[1];
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude,
                result);
        return result[0];
    }

    public void getNearUsers(int accuracy, final int radius, LbsQueryTask.LbsQueryListener<List<NearUser>> listener) {
        getCurrentLocation(new FromHere<List<NearUser>>(listener) {
            @Override
            List<NearUser> answer(Location here) {
                List<NearUser> near = new ArrayList<NearUser>();
                for (NearUser user : sNearUsers) {
                    if (metres(here, user.location) <= radius) {
                        near.add(user);
                    }
                }
                return near;
            }
        });
    }

    public void getNearPOIs(LbsQueryTask.LbsQueryListener<List<POI>> listener) {
        getCurrentLocation(new FromHere<List<POI>>(listener) {
            @Override
            List<POI> answer(final Location here) {
                List<POI> near = new ArrayList<POI>(sNearPOIs);
                Collections.sort(near, new Comparator<POI>() {
                    @Override
                    public int compare(POI a, POI b) {
                        return Float.compare(metres(here, a.location), metres(here, b.location));
                    }
                });
                return near;
            }
        });
    }
}
