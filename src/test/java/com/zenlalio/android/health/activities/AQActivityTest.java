package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.HubInReach;
import com.zenlalio.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/** Air quality with the hub. */
@RunWith(HealthTestRunner.class)
public class AQActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The screen grades the hub's gas level once a second: clean air is good; when it turns
     * dangerous for five seconds the screen sends the hub the serious alarm, and resends the
     * same alarm every 1.5 s until the hub acknowledges it. (The grading clock is the screen's
     * Timer, which runs in real time.)
     */
    @Test
    public void gasLevelsAreGradedAndTheAlarmIsResentUntilAcknowledged() throws Exception {
        // the phone plays the screen's voice prompts
        for (int sound : new int[] {R.raw.little_worse, R.raw.serious_worse, R.raw.little_better}) {
            // Without registered media info the shadow player cannot prepare these raw sources;
            // each prompt gets a 2000 ms duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        final HubInReach reach = new HubInReach(true);
        reach.hub.setGasSensor(400);
        // Unacknowledged alarms make the screen keep resending, so the alarm list can reach two
        // entries.
        reach.hub.setAckAlarms(false);
        Activity main = AppStart.startApp();
        main.findViewById(R.id.function_aqi).performClick();
        Activity aq = reach.connect();
        assertTrue(aq instanceof AQActivity);

        final TextView state = (TextView) aq.findViewById(R.id.aq_test_show_text_state);
        HubInReach.runUntil(() -> app.getString(R.string.aq_value_good).equals(state.getText().toString()), 100);
        // 5.5 s of clean air outlasts the five-second window, so no alarm may have been sent.
        HubInReach.run(Duration.ofMillis(5500), 100);
        assertTrue(reach.hub.getAlarms().isEmpty());

        // A reading of 100 is graded dangerous; the alarm follows after five seconds of it.
        reach.hub.setGasSensor(100);
        HubInReach.runUntil(() -> reach.hub.getAlarms().size() == 1, 100);
        assertEquals(app.getString(R.string.aq_value_dangerous), state.getText().toString());
        // Acknowledging from here on lets the next resend be the last.
        reach.hub.setAckAlarms(true);
        HubInReach.runUntil(() -> reach.hub.getAlarms().size() == 2, 100);
        HubInReach.run(Duration.ofSeconds(3), 100);
        // The 3 s above span two 1.5 s resend periods, so any further resend would show as a third
        // entry.
        assertEquals(Arrays.asList(2, 2), reach.hub.getAlarms());
    }
}
