/*
 * Stand-in for the AMap map SDK's Polyline: a line kept on the stand-in map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<LatLng> mPoints;

    private final int mColor;

    private final float mWidth;

    private float mZIndex;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<LatLng>(options.points);
        mColor = options.color;
        mWidth = options.width;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
