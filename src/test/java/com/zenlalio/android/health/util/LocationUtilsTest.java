package com.zenlalio.android.health.util;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(HealthTestRunner.class)
public class LocationUtilsTest {

    // points due north of Shenzhen; 0.001 degree of latitude is about 110.8 m there
    private static AMapLocation fix(double northDegrees, long seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.56 + northDegrees);
        location.setLongitude(113.94);
        // Times are given in seconds and stored in milliseconds, so fix(…, 30) is 30 s after
        // fix(…, 0).
        location.setTime(seconds * 1000);
        return new AMapLocation(location);
    }

    /**
     * isLocPointValid gives 0 for too few points, 1 when every step stays under 60 km/h, and 2
     * when one exceeds it.
     */
    @Test
    public void pointsAreValidOnlyBelow60KmPerHour() {
        // two points are not enough to judge
        assertEquals(0, LocationUtils.isLocPointValid(Arrays.asList(fix(0, 0), fix(0.004, 30))));
        // 443 m per 30 s = 53 km/h, twice
        assertEquals(1, LocationUtils.isLocPointValid(Arrays.asList(fix(0, 0), fix(0.004, 30), fix(0.008, 60))));
        // then 554 m in 30 s = 66 km/h
        assertEquals(2, LocationUtils.isLocPointValid(Arrays.asList(fix(0, 0), fix(0.004, 30), fix(0.009, 60))));
    }
}
