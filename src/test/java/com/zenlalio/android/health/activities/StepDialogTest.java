package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.HubInReach;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.StepHost;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.record.StepRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** Step records imported from the hub into the step history. */
@RunWith(HealthTestRunner.class)
public class StepDialogTest {

    /**
     * The Context for StepOLDbHelper and AppConfig.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static long time(int hour, int minute) {
        // Calendar.getInstance carries the current milliseconds, which set does not clear; zeroing
        // them makes time repeatable, so equality checks against stored times hold.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, Calendar.MAY, 6, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The step history's "import" item leads to the hub, found by discovery and paired: the
     * sync dialog takes the hub's two walks into the history as device records (start, end,
     * minutes, distance from the steps and the profile's stature), and ends the hub's sync.
     */
    @Test
    public void theHubsWalksAreImportedIntoTheStepHistory() throws Exception {
        final HubInReach reach = new HubInReach(false);
        reach.hub.addStepRecord(time(7, 30), time(7, 50), 1200, 1013.25f);
        reach.hub.addStepRecord(time(18, 0), time(18, 40), 3500, 1008.5f);
        Activity main = AppStart.startApp();
        main.findViewById(R.id.function_step).performClick();
        Activity steps = AppStart.follow(null);
        assertTrue(steps instanceof StepMainActivity);
        assertEquals(View.VISIBLE, steps.findViewById(R.id.listview_layout).getVisibility());

        StepHost.choose(steps, R.string.import_results);
        AppStart.follow(null).findViewById(R.id.coolhub2).performClick();
        final Activity start = reach.connect();
        start.findViewById(R.id.start_test).performClick();
        // The start screen finishing marks the sync as complete.
        HubInReach.runUntil(() -> start.isFinishing());
        // The hub keeps no step records once they are taken.
        assertEquals(0, reach.hub.getStepRecordCount());

        List<StepRecord> history = StepOLDbHelper.getInstance(app).queryAll(AppConfig.getUserInfoLocation(app).mUserID);
        assertEquals(2, history.size());
        // The history is latest first, so the evening walk is at index 0 and the morning walk at
        // index 1.
        StepRecord walk = history.get(1);
        assertEquals(time(7, 30), walk.getStartTime());
        assertEquals(time(7, 50), walk.getEndTime());
        // 7:30 to 7:50 gives 20 minutes.
        assertEquals(20, walk.getTimeCost());
        assertEquals(2, walk.getStepType());
        // 1200 steps × 172 cm stature × 0.4 = 82,560 cm; divided by 100 that is 825.6 m, and by
        // 1000 again it is 0.8256 km.
        assertEquals(1200 * 172 * 0.4f / 100 / 1000, walk.getMkilometer(), 0.0001f);
        assertEquals(time(18, 40), history.get(0).getEndTime());

        // A newly built step screen, now with history, shows the expandable list.
        steps = Robolectric.buildActivity(StepMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, steps.findViewById(R.id.expand_listview).getVisibility());
    }
}
