/*
 * Stand-in for the AMap location SDK's AMapLocation: a Location with the city it lies in.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private String mCity;

    public AMapLocation(Location location) {
        super(location);
    }

    void setCity(String city) {
        mCity = city;
    }

    public String getCity() {
        return mCity;
    }

    // the stand-in only hands on fixes that the host gave, so none carries an error
    public AMapLocException getAMapException() {
        return new AMapLocException("success", 0);
    }
}
