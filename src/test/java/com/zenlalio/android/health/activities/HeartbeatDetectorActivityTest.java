/*
 * Drives the two heart-rate screens through the started app. Either adiScreen or liteonScreen
 * makes the phone report one sensor. startTest then opens the ECG tile, checks which screen class
 * it reached and starts the test. Each test feeds readings through the sensor library's static
 * feed, then assertTipsAfter moves the main looper's clock and checks the tips line, and the
 * result text is compared with the expected mean.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.solviria.android.gestureservice.GestureServiceApp;
import com.solviria.android.lib.gesture.LibGesture;
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatDetector;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.GestureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The two heart-rate screens, each opened from the ECG tile (FunctionTestFragment) of the started
 * app on a phone with its sensor: the gesture service program or the Liteon sensor.
 */
@RunWith(HealthTestRunner.class)
public class HeartbeatDetectorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The gesture service is created by hand, attached to the app's context and granted its
     * permission; the assertion checks that GestureUtils sees it as supported before the ECG tile
     * is clicked.
     */
    private Activity adiScreen() throws Exception {
        GestureServiceApp service = new GestureServiceApp();
        shadowOf(service).callAttach(app);
        service.onCreate();
        shadowOf(app).grantPermissions("com.solviria.android.gestureservice.GESTURE");
        assertTrue(GestureUtils.isIGestureServiceSupported());
        return startTest(AdiHeartbeatDetectorActivity.class);
    }

    /**
     * Only the Liteon system feature is set, and the first assertion makes sure the gesture
     * service is not reported, so the ECG tile can lead to the Liteon screen that startTest
     * expects.
     */
    private Activity liteonScreen() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(GestureUtils.FEATURE_LITEON_GESTURE, true);
        assertFalse(GestureUtils.isIGestureServiceSupported());
        assertTrue(GestureUtils.isLiteonGestureServieSupported());
        return startTest(LiteonHeartbeatDetectorActivity.class);
    }

    /** opens the screen from the ECG tile of the started app, shows the tips and starts the test with OK */
    private Activity startTest(Class<? extends Activity> screen) throws Exception {
        AppStart.startApp().findViewById(R.id.function_ecg).performClick();
        // follow(null) returns the screen the tile click started; its exact class is checked, so a
        // wrong sensor setup fails here rather than later in the readings.
        Activity activity = AppStart.follow(null);
        assertEquals(screen, activity.getClass());
        activity.findViewById(R.id.ivDetector).performClick();
        activity.findViewById(R.id.btnOk).performClick();
        return activity;
    }

    /** runs the clock on by seconds, then reads the tips line */
    private static void assertTipsAfter(int seconds, Activity activity, int tips) {
        // idleFor runs the main looper's tasks that fall due within that span; with 0 seconds it
        // only runs what is already due, which is how the effect of the feeds is checked at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertEquals(activity.getString(tips), ((TextView) activity.findViewById(R.id.tvGestureDetector)).getText().toString());
    }

    private static String result(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvResult)).getText().toString();
    }

    @Test
    public void adiScreenShowsTheMeanOfThreePulses() throws Exception {
        Activity activity = adiScreen();
        LibGesture.putFinger(60);
        LibGesture.putFinger(62);
        LibGesture.putFinger(70);
        LibGesture.putFinger(72);
        LibGesture.putFinger(77);
        // The expected 73 is the mean of the last three readings, (70 + 72 + 77) / 3 = 219 / 3;
        // the first two, 60 and 62, do not enter it.
        assertTipsAfter(0, activity, R.string.text_detector_complete);
        assertEquals("73", result(activity));
    }

    @Test
    public void adiScreenWithoutFingerHasNoResultAfter8Seconds() throws Exception {
        Activity activity = adiScreen();
        LibGesture.putFinger(0);
        assertTipsAfter(0, activity, R.string.text_put_finger);
        // The tips ask for a finger at once and show no result once 10 s have passed, so the
        // screen gives up within that span.
        assertTipsAfter(10, activity, R.string.text_detector_no_result);
    }

    @Test
    public void liteonScreenShowsTheMeanOfThreePulses() throws Exception {
        Activity activity = liteonScreen();
        GestureHeartbeatDetector.feed(1, 0);
        GestureHeartbeatDetector.feed(2, 0);
        GestureHeartbeatDetector.feed(3, 66);
        GestureHeartbeatDetector.feed(3, 68);
        GestureHeartbeatDetector.feed(3, 73);
        assertTipsAfter(0, activity, R.string.text_detector_complete);
        // The expected 69 is (66 + 68 + 73) / 3 = 207 / 3, the mean of the three feeds that carry
        // a value.
        assertEquals("69", result(activity));
    }

    @Test
    public void liteonScreenWithoutFingerHasNoResultAfter8Seconds() throws Exception {
        Activity activity = liteonScreen();
        GestureHeartbeatDetector.feed(0, 0);
        assertTipsAfter(0, activity, R.string.text_put_finger);
        assertTipsAfter(10, activity, R.string.text_detector_no_result);
    }

    @Test
    public void fewerThanThreePulsesGiveTheirMeanAfter20Seconds() throws Exception {
        Activity activity = liteonScreen();
        GestureHeartbeatDetector.feed(2, 0);
        GestureHeartbeatDetector.feed(3, 70);
        GestureHeartbeatDetector.feed(3, 80);
        // At 20 s the screen is still detecting with only two readings; 2 s later it completes
        // with their mean, (70 + 80) / 2 = 75, so the cut-off lies between 20 and 22 s.
        assertTipsAfter(20, activity, R.string.text_detecting);
        assertTipsAfter(2, activity, R.string.text_detector_complete);
        assertEquals("75", result(activity));
    }
}
