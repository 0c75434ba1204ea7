/*
 * Drives GPSEngine through Robolectric's shadow LocationManager. setUp starts the engine with a
 * callback that records each fix as a "provider type latitude" string. hostFix injects a location
 * and runs the main looper, and the tests then compare the recorded strings. The expected strings
 * show GPS fixes arriving with type 0 and network fixes with type 1.
 */
package com.zenlalio.android.health.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(HealthTestRunner.class)
public class GPSEngineTest {

    /**
     * Each callback appends here in arrival order, and List.toString gives the "[a, b]" form the
     * asserts compare against.
     */
    private final List<String> mFixes = new ArrayList<String>();

    private LocationManager mLocationManager;

    private GPSEngine mEngine;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mEngine = new GPSEngine();
        mEngine.init(context);
        // The callback is registered before startWork, so it is already in place when the tests
        // inject their first fix.
        mEngine.registerGPSCallBack(new GPSEngine.GPSCallBack() {
            @Override
            public void onLocationChanged(Location location, int type) {
                mFixes.add("gps " + type + " " + location.getLatitude());
            }

            @Override
            public void onNetLocationChaged(Location location, int type) {
                mFixes.add("net " + type + " " + location.getLatitude());
            }
        });
        mEngine.startWork();
    }

    private void hostFix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(113.94);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered for its provider. Idling the
        // main looper then runs any delivery posted to it, so the callback has fired before the
        // asserts run.
        shadowOf(mLocationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsFixReachesTheCallback() {
        hostFix(LocationManager.GPS_PROVIDER, 22.5);

        assertEquals("[gps 0 22.5]", mFixes.toString());
        // The flag is expected to be true after a single GPS fix.
        assertEquals(true, mEngine.getIsReceivedGPSSignal());
    }

    @Test
    public void networkFixesCountOnlyUntilTheFirstGpsFix() {
        hostFix(LocationManager.NETWORK_PROVIDER, 22.1);
        hostFix(LocationManager.GPS_PROVIDER, 22.2);
        hostFix(LocationManager.NETWORK_PROVIDER, 22.3);

        // The network fix at 22.1 comes before any GPS fix and is reported. After the GPS fix at
        // 22.2, the network fix at 22.3 is dropped, so only two entries remain.
        assertEquals("[net 1 22.1, gps 0 22.2]", mFixes.toString());
    }
}
