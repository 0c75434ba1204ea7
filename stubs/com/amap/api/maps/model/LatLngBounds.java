/*
 * Stand-in for the AMap map SDK's LatLngBounds: the box between two corners.
 */
package com.amap.api.maps.model;

public class LatLngBounds {

    public final LatLng southwest;

    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
