/*
 * Stand-in for Baidu Frontia's LBS NearUser: a user and where they are.
 */
package com.baidu.frontia.module.lbs;

public class NearUser {

    public final String id;

    public final Location location;

    public NearUser(String id, Location location) {
        this.id = id;
        this.location = location;
    }
}
