package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The AQI of the phone's city, from the server, on the weather tile and its screen. */
@RunWith(HealthTestRunner.class)
public class PolluteActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The next start, where a network fix in Shenzhen names city (none if null): its main window. */
    private MainActivity nextStartWithFix(String city) throws Exception {
        AppStart.startApp();
        // The fix is simulated after this restart, so it belongs to the next start, not the first.
        AppStart.restartApp();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // Coordinates in Shenzhen; the city itself is named only through the extras.
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        // With null the fix carries no extras, which is the "city not found" case.
        if (city != null) {
            Bundle place = new Bundle();
            place.putString("city", city);
            fix.setExtras(place);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Two seconds of main-looper time let the app take the fix and run its delayed work before
        // the window is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (MainActivity) AppStart.follow(null);
    }

    /**
     * At the next start the network fix places the phone in Shenzhen; the tile shows the
     * server's AQI for it (52) and opens PolluteActivity, which reads it as "moderate" and shares.
     */
    @Test
    public void theCityFoundGetsItsAqiOnTheTileAndItsScreen() throws Exception {
        MainActivity main = nextStartWithFix("深圳市");

        TextView city = (TextView) main.findViewById(R.id.weather_city_text);
        // The fix names "深圳市"; the tile shows it as "深圳".
        String shown = app.getString(R.string.aqi_for_city, "深圳");
        AppStart.runUntil(() -> shown.equals(city.getText().toString()));
        // Publish time as the server reports it for that city.
        assertEquals("12-04 08:00 published",
                ((TextView) main.findViewById(R.id.weather_publish_time_text)).getText().toString());
        main.findViewById(R.id.weather_view).performClick();
        PolluteActivity pollute = (PolluteActivity) AppStart.follow(null);
        // An AQI of 52 reads as the second level of impact.
        assertEquals(app.getString(R.string.pollute_impact_two),
                ((TextView) pollute.findViewById(R.id.tv_pollute_analysis)).getText().toString());

        // Menu item 0 shares; the progress dialog is the sign that sharing began.
        AppStart.pickMenuItem(pollute.findViewById(R.id.expand_view), 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
    }

    /** A network fix that names no city: the tile says the city was not found. */
    @Test
    public void aFixWithoutACityShowsTheCityNotFound() throws Exception {
        MainActivity main = nextStartWithFix(null);

        assertEquals(app.getString(R.string.aqi_state_quray_city_error),
                ((TextView) main.findViewById(R.id.weather_city_text)).getText().toString());
    }
}
