package com.zenlalio.android.common.ui.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(HealthTestRunner.class)
public class CustomWheelViewTest {

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // slow enough not to fling
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The daily goal wheel of SetGoalActivity: items 5, 10, ... 1000 kcal, round. */
    @Test
    public void draggingTurnsTheWheelItemByItemAndRound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWheelView customWheelView = new CustomWheelView(activity, null);
        activity.setContentView(customWheelView);
        final List<Integer> values = new ArrayList<Integer>();
        customWheelView.setChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                values.add(newValue);
            }
        });
        customWheelView.setCurrentItem(39);
        assertEquals(Integer.valueOf(39), values.get(0));

        View wheel = customWheelView.findViewById(R.id.wheelView);
        customWheelView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        customWheelView.layout(0, 0, 480, customWheelView.getMeasuredHeight());
        int itemHeight = wheel.getHeight() / 5;

        // up by 1.2 items: the next item, the rest snaps back
        drag(wheel, wheel.getHeight() / 2f, wheel.getHeight() / 2f - itemHeight * 1.2f);
        assertEquals(Integer.valueOf(40), values.get(values.size() - 1));
        // down by 0.6 items and let go: snaps on to the item before
        drag(wheel, wheel.getHeight() / 2f, wheel.getHeight() / 2f + itemHeight * 0.6f);
        assertEquals(Integer.valueOf(39), values.get(values.size() - 1));

        // round: below the first item is the last one, 1000 kcal
        customWheelView.setCurrentItem(0);
        drag(wheel, wheel.getHeight() / 2f, wheel.getHeight() / 2f + itemHeight);
        assertEquals(Integer.valueOf(199), values.get(values.size() - 1));
    }
}
