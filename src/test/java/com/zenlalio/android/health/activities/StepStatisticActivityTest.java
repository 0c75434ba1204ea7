/*
 * Checks the month's step statistics screen against walks that are saved locally and uploaded to
 * the test server. It also checks how the upload worker handles queued walks when a workout ends.
 * StepHost signs users in, saves walks and uploads them, while AppStart starts the app and runs
 * the main looper until a condition holds. The first test reads the figures and the server's
 * ranking off the screen. The second blocks the shared upload worker, queues walks and a workout,
 * then releases the worker and counts what the server received.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.StepHost;
import com.zenlalio.android.health.user.SyncStepRecordHandler;
import com.zenlalio.android.health.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import server.StandInServer;

/** The month's statistics, StepStatisticActivity, with the personal ranking from the server. */
@RunWith(HealthTestRunner.class)
@Config(instrumentedPackages = "com.zenlalio.android")
public class StepStatisticActivityTest {

    private StepHost host;

    @Before
    public void setUp() throws Exception {
        // A new host is made before each test.
        host = new StepHost();
    }

    /** the hour of this month's first day */
    private static long thisMonth(int hour) {
        // Returns the first day of the current month at hour:00. Seconds and milliseconds stay
        // those of the current time, so thisMonth(8) and thisMonth(18) are exactly ten hours
        // apart.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis());
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    private static String rankOnceShown(Activity statistics) throws Exception {
        TextView rank = (TextView) statistics.findViewById(R.id.ranking_text_view);
        // The view shows 0 until the ranking arrives; waits up to 10 s for any other text.
        AppStart.runUntil("ranked", () -> !rank.getText().toString().equals("0"));
        return rank.getText().toString();
    }

    /**
     * Two walks this month: their kcal, distance, time, count, average time and speeds; the
     * month's rank by kcal, one place lower once another walker burns more.
     */
    @Test
    public void theMonthsWalksAndRank() throws Exception {
        Activity main = AppStart.startApp();
        host.signIn("12001", "Stroller");
        StepHost.saveWalk("12001", thisMonth(8), 40, 5.0f);
        host.upload("12001", 1);
        StepHost.saveWalk("12001", thisMonth(18), 20, 3.0f);
        // The count passed grows with each walk saved for this user.
        host.upload("12001", 2);
        // The uploads must not appear in plain text in the log.
        AppStart.assertNotLogged("setStepRecord");
        Activity steps = host.openSteps(main);
        StepHost.choose(steps, R.string.data_statistics);
        // Running the host with a zero duration yields the statistics screen that choose opened.
        StepStatisticActivity statistics = (StepStatisticActivity) host.run(Duration.ZERO);

        // 64 kg x 8 km x 0.8214 = 420.6 kcal
        assertEquals(4, StepHost.digit(statistics, R.id.calro_hundred));
        assertEquals(2, StepHost.digit(statistics, R.id.calro_ten));
        assertEquals(0, StepHost.digit(statistics, R.id.calro_ge));
        // 5.0 + 3.0 km over 40 + 20 minutes: 60 minutes, shown as 01 hours, and an average of 30
        // minutes per walk.
        assertEquals("8.0", StepHost.value(statistics, R.id.step_statis_distance));
        assertEquals("2", StepHost.value(statistics, R.id.step_statis_times));
        assertEquals("01", StepHost.value(statistics, R.id.step_statis_time));
        assertEquals("30", ((TextView) statistics.findViewById(R.id.step_statis_pace).findViewById(R.id.unit_text_view2))
                .getText().toString());
        // 8 km in one hour gives 8.0. The faster walk, 3 km in 20 minutes, gives the maximum of
        // 9.0 km/h, ahead of 5 km in 40 minutes at 7.5.
        assertEquals("8.0", StepHost.value(statistics, R.id.step_statis_average_speed));
        assertEquals("9.0", StepHost.value(statistics, R.id.step_statis_max_speeds));
        int rank = Integer.parseInt(rankOnceShown(statistics));

        // Hiker's 9 km walk burns more kcal than Stroller's month, so Stroller's rank moves down
        // by one.
        host.signIn("12002", "Hiker");
        StepHost.saveWalk("12002", thisMonth(9), 90, 9.0f);
        host.upload("12002", 1);
        // Signing back in as Stroller and reopening the screen fetches the ranking again.
        host.signIn("12001", "Stroller");
        StepHost.choose(steps, R.string.data_statistics);
        assertEquals(String.valueOf(rank + 1), rankOnceShown(host.run(Duration.ZERO)));
    }

    /**
     * Walks queued for the upload worker when a workout ends: the workout's upload replaces
     * only the last walk's task, and the other walk reaches the server beside the workout.
     */
    @Test
    public void aWalkQueuedWhenAWorkoutEndsStillReachesTheServer() throws Exception {
        AppStart.startApp();
        host.signIn("12003", "Rambler");
        StepHost.saveWalk("12003", thisMonth(8), 20, 2.0f);
        // Only the first walk is uploaded now; the next two stay local.
        host.upload("12003", 1);
        StepHost.saveWalk("12003", thisMonth(9), 20, 2.0f);
        StepHost.saveWalk("12003", thisMonth(10), 20, 2.0f);
        // the shared upload worker kept busy until the workout has ended
        Field worker = SyncStepRecordHandler.class.getDeclaredField("sLooper");
        worker.setAccessible(true);
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the worker until busy is released, so every task queued behind it waits.
        new Handler((Looper) worker.get(null)).post(() -> {
            try {
                // An interruption is turned into an AssertionError, so the test fails instead of
                // the wait ending silently.
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Queues the local walks' upload behind the blocked task.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).syncStepRecordToServer();
        // Ends a workout while the walks still wait; its upload takes the place of the last walk's
        // queued task.
        StepAchieActivityTest.workout(3, 250);
        // Releasing the worker lets the queued tasks run.
        busy.countDown();
        StandInServer server = StandInServer.start();
        // Waits up to 10 s for three step records under the server's key for this user.
        AppStart.runUntil("sent", () -> server.getStepRecords("coolyun_12003").size() == 3);
    }
}
