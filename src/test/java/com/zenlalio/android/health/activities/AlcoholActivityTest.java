package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.ListMenuView;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.HubInReach;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** The alcohol test with the hub, and the hub's calibration. */
@RunWith(HealthTestRunner.class)
public class AlcoholActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String propose(Activity result) {
        return ((TextView) result.findViewById(R.id.tv_propose)).getText().toString();
    }

    /**
     * The hub's sensor calibrated in clean air from the test screen's menu: the hub keeps the
     * R0 the app wrote. Then a strong breath (Rs/R0 below 0.16) gives the highest grade, and a
     * test again with a light one (0.35 of the calibrated R0) the second lowest.
     */
    @Test
    public void calibrationWritesR0AndTwoBreathsGiveTwoGrades() throws Exception {
        final HubInReach reach = new HubInReach(true);
        final Activity start = calibrate(reach);

        reach.hub.setGasSensor(50);
        // warm-up, 8 s countdown, then the result screen
        Activity result = HubInReach.testToResult(start);
        assertTrue(result instanceof AlcoholResultActivity);
        assertEquals(app.getString(R.string.text_alcohol_propose_high), propose(result));

        reach.hub.setGasSensor(147);
        result.findViewById(R.id.start_test_again).performClick();
        result = HubInReach.testToResult(reach.connect());
        assertEquals(app.getString(R.string.text_alcohol_propose_low), propose(result));
    }

    /** The hub's link lost after a calibration, its dialog closed: the test screen stays. */
    @Test
    public void aLinkLostAfterACalibrationLeavesTheTestScreen() throws Exception {
        Activity start = calibrate(new HubInReach(true));
        HubInReach.run(Duration.ofSeconds(3));
        BTDevice.getInstance().sendDisconnectMsg();
        HubInReach.run(Duration.ofSeconds(1));
        assertFalse(start.isFinishing());
    }

    /** The accuracy test (an engineer's screen) loses the hub's link in its countdown: the countdown ends with it. */
    @Test
    public void aLinkLostInTheAccuracyCountdownEndsIt() throws Exception {
        calibrate(new HubInReach(true));
        ActivityController<AlcoholTestActivity> accuracy = Robolectric.buildActivity(AlcoholTestActivity.class).setup();
        accuracy.get().findViewById(R.id.start_test).performClick();
        HubInReach.runUntil(() -> !accuracy.get().findViewById(R.id.start_test).isShown());
        HubInReach.run(Duration.ofSeconds(3));
        BTDevice.getInstance().sendDisconnectMsg();
        HubInReach.runUntil(() -> accuracy.get().isFinishing());
        accuracy.pause().stop().destroy();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // the countdown would ask for the breath at 93 s
        HubInReach.run(Duration.ofSeconds(100));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** The test screen, its hub's sensor calibrated in clean air from the screen's menu. */
    private Activity calibrate(final HubInReach reach) throws Exception {
        // the host's task list, which the test screen reads half a second after it shows
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, StartTestActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        reach.hub.setGasSensor(420);
        Activity main = AppStart.startApp();
        main.findViewById(R.id.function_alcohol).performClick();
        final Activity start = reach.connect();

        start.findViewById(R.id.expand_view).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListMenuView list = (ListMenuView) popup.getContentView();
        assertEquals(app.getString(R.string.chip_calibration),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HubInReach.runUntil(() -> reach.hub.getR0() == 420);
        return start;
    }
}
