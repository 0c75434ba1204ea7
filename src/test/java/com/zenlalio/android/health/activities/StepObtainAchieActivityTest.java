package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.StepHost;
import com.zenlalio.android.health.app.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The new record at the end of a workout, and the medals (StepObtainAchieActivity). */
@RunWith(HealthTestRunner.class)
@Config(instrumentedPackages = "com.zenlalio.android")
public class StepObtainAchieActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StepHost host;

    @Before
    public void setUp() throws Exception {
        host = new StepHost();
        // With a step counter present, the sensor mode can be chosen.
        host.addStepCounter();
    }

    /** A walk in sensor mode from the step history's menu, saved: the screen it ends on. */
    private Activity walk(Activity steps, int stepCount, int minutes) throws Exception {
        Activity start = host.openStart(steps);
        // In the mode chooser, item 1 is the step-sensor mode.
        start.findViewById(R.id.step_set_mode).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        Activity workout = host.startWorkout(start);
        host.sensorWalk(stepCount, minutes);
        StepHost.closeWorkout(workout).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the screen started once the walk is saved.
        return host.run(Duration.ZERO);
    }

    /**
     * The first walk is the longest yet: a new record against none; a shorter one shows its
     * detail. Two walks, 6.6 km: the medals of the first two walks and of 5 km.
     */
    @Test
    public void aLongerWalkIsANewRecordAndWalksEarnMedals() throws Exception {
        Activity steps = host.openSteps(AppStart.startApp());

        Activity first = walk(steps, 6500, 40);
        assertEquals(StepNewRecord.class, first.getClass());
        assertEquals("40'0''", ((TextView) first.findViewById(R.id.new_record_achie)).getText().toString());
        // With no earlier walk, the old record is zero.
        assertEquals("0'0''", ((TextView) first.findViewById(R.id.old_record)).getText().toString());
        // The walk count is updated in the background; waiting here makes the second walk compare
        // against the first.
        AppStart.runUntil("first walk counted", () -> AppConfig.getStepTimes(app) == 1);
        // 15 minutes is shorter than the 40-minute record, so the detail screen opens instead.
        assertEquals(StepDetailActivity.class, walk(steps, 2000, 15).getClass());
        AppStart.runUntil("second walk counted", () -> AppConfig.getStepTimes(app) == 2);

        StepHost.choose(steps, R.string.achievement);
        Activity medals = host.run(Duration.ZERO);
        // Two of the six medals are earned by count and two of the six by distance.
        assertEquals("2/6", ((TextView) medals.findViewById(R.id.number_medals_id)).getText().toString());
        assertEquals("2/6", ((TextView) medals.findViewById(R.id.distance_medals_id)).getText().toString());
    }
}
