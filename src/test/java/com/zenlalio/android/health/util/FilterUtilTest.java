/*
 * Stores step records of several types, days and users through StepOLDbHelper, with HealthProvider
 * registered under Robolectric. It runs queryAll, FilterUtil.getData and FilterUtil.statistics in
 * turn and checks the per-day groups and their per-type sums. A final query checks that the
 * year-and-month form of queryAll keeps only the current month's rows.
 */
package com.zenlalio.android.health.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenlalio.android.common.ui.pulltorefresh.adapter.OneStatusEntity;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.provider.HealthProvider;
import com.zenlalio.android.health.record.StepRecord;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HealthTestRunner.class)
public class FilterUtilTest {

    private static final long MINUTE = 60 * 1000;

    /**
     * Fills one StepRecord and inserts it. Minutes, km, kcal and goal are stored exactly as given
     * and are not derived from start and end, which lets a record have equal start and end times
     * and still carry 20 minutes.
     */
    private static void store(Context context, String id, String user, int type, long start, long end,
            int minutes, float km, float kcal, int goal) {
        StepRecord record = new StepRecord();
        record.setmRecordId(id);
        record.setUserId(user);
        record.setStepType(type);
        record.setStartTime(start);
        record.setEndTime(end);
        record.setTimeCost(minutes);
        record.setMkilometer(km);
        record.setCalorie(kcal);
        record.setTargetPercent(goal);
        StepOLDbHelper.getInstance(context).insert(record);
    }

    @Test
    public void stepHistoryGroupedPerDayWithSumsPerType() {
        // Registers HealthProvider under Health.AUTHORITY, so any code that reaches that authority
        // during the test finds the provider.
        Robolectric.setupContentProvider(HealthProvider.class, Health.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        Calendar c = Calendar.getInstance();
        // day1 is midnight on the 1st of the current month, and day2 is the next midnight.
        // lastMonth is 10:00 on the 1st of the month before; it is built with Calendar so that
        // month lengths and year changes are handled.
        long day1 = StringUtilsTest.time(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1, 0, 0, 0);
        long day2 = day1 + 24 * 60 * MINUTE;
        c.setTimeInMillis(day1);
        c.add(Calendar.MONTH, -1);
        long lastMonth = c.getTimeInMillis() + 10 * 60 * MINUTE;

        long walk = day2 + 8 * 60 * MINUTE;
        long run = day2 + 10 * 60 * MINUTE;
        long device = day2 + 7 * 60 * MINUTE;
        long cycle = day1 + 18 * 60 * MINUTE;
        // For u1, day2 gets device at 07:00, walk at 08:00 and run at 10:00, day1 gets cycle at
        // 18:00, and one run lands last month. "other" belongs to u2 and must not reach u1's
        // results.
        store(context, "walk", "u1", 0, walk, walk + 42 * MINUTE + 30000, 42, 3.3f, 150f, 1000);
        store(context, "run", "u1", 1, run, run + 30 * MINUTE, 30, 5f, 300f, 1000);
        // a record imported from a device counts as walking, by its minutes
        store(context, "device", "u1", 2, device, device, 20, 1.2f, 50f, 1000);
        store(context, "cycle", "u1", 9, cycle, cycle + 65 * MINUTE, 65, 20f, 400f, 800);
        store(context, "old", "u1", 1, lastMonth, lastMonth + 10 * MINUTE, 10, 2f, 100f, 800);
        store(context, "other", "u2", 1, cycle, cycle + 10 * MINUTE, 10, 2f, 100f, 800);

        // as StepMainActivity.putInitData
        List<StepRecord> records = StepOLDbHelper.getInstance(context).queryAll("u1");
        List<OneStatusEntity> days = FilterUtil.statistics(context, FilterUtil.getData(context, records));

        // Three groups are expected: day2, day1 and last month, newest first, with u2's record
        // left out.
        assertEquals(3, days.size());
        OneStatusEntity second = days.get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day2), second.getDate());
        assertEquals(3, second.getTwoEntity().getTwoList().size());
        // run started last on day2 yet comes first, so records inside a day are listed newest
        // first.
        assertEquals("run", second.getTwoEntity().getTwoList().get(0).getRecordId());
        // run gives 1 and walk gives 0. device, type 2, adds no entry of its own because it counts
        // as walking.
        assertEquals(Arrays.asList(1, 0), second.getStepType());
        // 150 + 300 + 50 = 500 kcal, the sum over all three of day2's records.
        assertEquals(500f, second.getCalorie(), 0.01f);
        // Walk minutes are 42 + 20 = 62, walk km 3.3 + 1.2 = 4.5, and walk kcal 150 + 50 = 200.
        // The run's 30 minutes are kept apart.
        assertEquals(62, second.getWalkTime());
        assertEquals(4.5f, second.getWalkKiometer(), 0.001f);
        assertEquals(200f, second.getWalkCalorie(), 0.01f);
        assertEquals(30, second.getRunTime());
        // The goal is taken per day: day2 shows 1000 and day1 its own 800.
        assertEquals(1000, second.getTargetPercent());
        OneStatusEntity first = days.get(1);
        assertEquals(Arrays.asList(9), first.getStepType());
        assertEquals(65, first.getCycleTime());
        assertEquals(800, first.getTargetPercent());
        assertEquals(Arrays.asList(1), days.get(2).getStepType());

        // the month's rows, as the statistics chart asks for the month of index 0
        List<StepRecord> month = StepOLDbHelper.getInstance(context).queryAll("u1",
                StringUtils.getString(DateUtils.getYear(0)), StringUtils.getString(DateUtils.getMonth(0)));
        // walk, run, device and cycle all fall in the current month, giving four rows. "old" is
        // last month and "other" belongs to u2.
        assertEquals(4, month.size());
    }
}
