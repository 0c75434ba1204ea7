/*
 * Stand-in for Baidu Frontia's LBS POI: a named place.
 */
package com.baidu.frontia.module.lbs;

public class POI {

    public final String name;

    public final Location location;

    public POI(String name, Location location) {
        this.name = name;
        this.location = location;
    }
}
