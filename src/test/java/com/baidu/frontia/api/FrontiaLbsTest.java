/*
 * Checks the location service end to end under Robolectric. The test registers three requests
 * (current location, near users, near POIs), gives the location manager two users and two POIs,
 * and then simulates one GPS fix. It runs the main looper and asserts on every callback's text in
 * arrival order. So it checks that answers are reckoned from the simulated fix, that a far user is
 * dropped, and that POIs come sorted by distance.
 */
package com.baidu.frontia.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.frontia.module.lbs.Location;
import com.baidu.frontia.module.lbs.LocationManagerImpl;
import com.baidu.frontia.module.lbs.NearUser;
import com.baidu.frontia.module.lbs.POI;
import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HealthTestRunner.class)
public class FrontiaLbsTest {

    /**
     * The current location comes from the host's fix; of a user 0.5 km away and one in Beijing,
     * only the first is within 1 km of it; POIs come nearest first.
     */
    @Test
    public void nearUsersAndPOIsAreReckonedFromTheCurrentLocation() {
        Context context = RuntimeEnvironment.getApplication();
        // Each callback appends here, including any failure, so one assertion covers the values
        // and their order.
        final List<String> answers = new ArrayList<String>();
        FrontiaLbs lbs = FrontiaLbs.newInstance(context);
        // The request is made before any fix exists, so it can only be answered after the fix is
        // simulated.
        lbs.getCurrentLocation(new FrontiaLbsListener.GetCurrentLocationListener() {
            @Override
            public void onSuccess(FrontiaLbsListener.FrontiaLocation location) {
                answers.add(location.getLatitude() + "," + location.getLongitude());
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                answers.add("failure " + errMsg);
            }
        });
        // The users are listed Beijing first. The neighbour is 0.0045° of latitude north of the
        // fix, about 0.5 km, while Beijing is over 1,900 km away.
        LocationManagerImpl.setNearUsers(Arrays.asList(new NearUser("beijing", new Location(39.90, 116.40)),
                new NearUser("neighbour", new Location(22.5645, 113.94))));
        // The POIs are listed farthest first: the Gym is 0.001° of latitude away (about 0.1 km),
        // and the other is 0.02° of latitude and 0.03° of longitude away (several km). The
        // expected reversed order shows they are sorted.
        LocationManagerImpl.setNearPOIs(Arrays.asList(new POI("Window of the World", new Location(22.54, 113.97)),
                new POI("Gym", new Location(22.561, 113.94))));
        lbs.getNearFrontiaUsers(0, 1000, new FrontiaLbsListener.GetNearUsersListener() {
            @Override
            public void onSuccess(List<FrontiaLbsListener.FrontiaNearUser> users) {
                for (FrontiaLbsListener.FrontiaNearUser user : users) {
                    answers.add(user.getId());
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                answers.add("failure " + errMsg);
            }
        });
        lbs.getNearPOIs(new FrontiaLbsListener.GetNearPOIsListener() {
            @Override
            public void onSuccess(List<FrontiaLbsListener.FrontiaPOI> pois) {
                for (FrontiaLbsListener.FrontiaPOI poi : pois) {
                    answers.add(poi.getName());
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                answers.add("failure " + errMsg);
            }
        });
        // the phone's fix in Shenzhen
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.56);
        fix.setLongitude(113.94);
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to the providers' listeners, which is what lets the pending
        // requests complete.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // This runs the tasks posted to the main looper, so every callback has run before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // The location answer must come first, then only the neighbour, then the POIs nearest
        // first.
        assertEquals("[22.56,113.94, neighbour, Gym, Window of the World]", answers.toString());
    }
}
