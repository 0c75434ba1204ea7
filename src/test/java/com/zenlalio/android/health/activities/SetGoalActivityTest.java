/*
 * Sets the daily calorie goal on SetGoalActivity's wheel, then checks that it is saved and applied
 * to today's walk but not to an earlier one. StepHost saves walks, opens the step screens and
 * picks their menu items. target renders one day's group row and reads the target of its progress
 * bar.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenlalio.android.common.ui.wheelview.CustomWheelView;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.StepHost;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.widget.TextProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The daily goal, SetGoalActivity. */
@RunWith(HealthTestRunner.class)
@Config(instrumentedPackages = "com.zenlalio.android")
public class SetGoalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh StepHost for each test, made in setUp.
     */
    private StepHost host;

    @Before
    public void setUp() throws Exception {
        host = new StepHost();
    }

    /**
     * day is the group position, and position 0 is the latest day.
     */
    private static int target(ExpandableListView days, int day) {
        View group = days.getExpandableListAdapter().getGroupView(day, true, null, days);
        return ((TextProgressBar) group.findViewById(R.id.text_progress_bar)).getTargetProgress();
    }

    /**
     * The wheel's 300 kcal is the saved goal: today's walk (158 kcal) is measured against it, an
     * earlier day's against the goal it had, 1000 kcal.
     */
    @Test
    public void theWheelSetsTodaysGoal() throws Exception {
        Activity main = AppStart.startApp();
        String me = AppConfig.getUserInfoLocation(app).mUserID;
        // Two identical walks, 30 minutes and 3.0 km, one yesterday and one now, so only the goal
        // differs between the two days.
        StepHost.saveWalk(me, StepHost.daysAgo(1), 30, 3.0f);
        StepHost.saveWalk(me, System.currentTimeMillis(), 30, 3.0f);
        Activity steps = host.openSteps(main);

        StepHost.choose(steps, R.string.set_data_of_exercise_everyday);
        Activity goal = host.run(Duration.ZERO);
        // items 5, 10, ... 1000 kcal; 1000 until set
        CustomWheelView wheel = (CustomWheelView) goal.findViewById(R.id.customWheelView);
        // Item i stands for 5 × (i + 1) kcal, so index 59 gives 5 × 60 = 300.
        wheel.setCurrentItem(59);
        goal.findViewById(R.id.finish_btn).performClick();
        assertEquals(300, AppConfig.getStepAmountOfDay(app));

        ExpandableListView days = ((StepMainActivity) host.openSteps(main)).getExpandableListView();
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // Today's 158 kcal against 300 is 52.67 percent, kept as 52; yesterday's against 1000 is
        // 15.8, kept as 15.
        assertEquals(52, target(days, 0));
        assertEquals(15, target(days, 1));
    }
}
