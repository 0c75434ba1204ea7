/*
 * Stand-in for the AMap map SDK's BitmapDescriptor: names the drawable of a marker icon.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
