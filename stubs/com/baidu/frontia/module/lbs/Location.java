/*
 * Stand-in for Baidu Frontia's LBS Location: a point in degrees.
 */
package com.baidu.frontia.module.lbs;

public class Location {

    public final double latitude;

    public final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
