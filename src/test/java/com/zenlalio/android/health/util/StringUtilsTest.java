/*
 * Checks StringUtils' workout texts and StepDetailItem's time fields against fixed instants built
 * by time(), which FilterUtilTest also uses to find the start of the month.
 */
package com.zenlalio.android.health.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.widget.StepDetailItem;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HealthTestRunner.class)
public class StringUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * month is 1-based here and is shifted to Calendar's 0-based month. clear() zeroes the
     * milliseconds and every other field first, so equal arguments give the same instant in the
     * default time zone.
     */
    static long time(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    @Test
    public void workoutTextsFromStartAndEndTimes() {
        long start = time(2014, 5, 3, 8, 5, 0);
        long end = time(2014, 5, 3, 9, 7, 9);
        long span = end - start; // 1 h 2 min 9 s

        assertEquals("2014-05-03 08:05~09:07Running", StringUtils.getMapTitle(mContext, start, end, 1));
        // 180.7 kcal shows as 180, so the calorie is cut rather than rounded. The 62 min comes
        // from the 1 h 2 min 9 s span.
        assertEquals("Walking62 min   4.50 km  Burned180kcal",
                StringUtils.getStepDetail(mContext, 0, 4.5f, 180.7f, span));
        // get2Time counts total minutes and seconds, giving 62'9''. getTime gives hours and
        // minutes, giving 1'2'' and dropping the 9 s.
        assertEquals("62'9''", StringUtils.get2Time(span));
        assertEquals("1'2''", StringUtils.getTime(span));
    }

    @Test
    public void timeItemShowsPaddedHoursMinutesSeconds() {
        StepDetailItem item = new StepDetailItem(mContext,
                Robolectric.buildAttributeSet().addAttribute(R.attr.type, "1").build());
        // This is 36 h 5 min 9 s in milliseconds. The hours show as 36 without wrapping at 24,
        // while minutes and seconds are padded to two digits.
        item.setData(String.valueOf(36 * 3600 * 1000L + 5 * 60 * 1000 + 9 * 1000));

        assertEquals("36", ((TextView) item.findViewById(R.id.content_text_view)).getText().toString());
        assertEquals("05", ((TextView) item.findViewById(R.id.unit_text_view2)).getText().toString());
        assertEquals("09", ((TextView) item.findViewById(R.id.unit_text_view4)).getText().toString());
    }
}
