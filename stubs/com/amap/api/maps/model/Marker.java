/*
 * Stand-in for the AMap map SDK's Marker: a marker kept on the stand-in map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

public class Marker {

    private LatLng mPosition;

    private final ArrayList<BitmapDescriptor> mIcons;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mIcons = options.icons;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return mIcons;
    }
}
