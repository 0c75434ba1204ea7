package com.baidu.frontia.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(HealthTestRunner.class)
public class FrontiaLbsTest {

    @Test
    public void currentLocationComesFromTheHost() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> answers = new ArrayList<String>();
        FrontiaLbs.newInstance(context).getCurrentLocation(new FrontiaLbsListener.GetCurrentLocationListener() {
            @Override
            public void onSuccess(FrontiaLbsListener.FrontiaLocation location) {
                answers.add(location.getLatitude() + "," + location.getLongitude());
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                answers.add("failure " + errMsg);
            }
        });

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.56);
        fix.setLongitude(113.94);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[22.56,113.94]", answers.toString());
    }
}
