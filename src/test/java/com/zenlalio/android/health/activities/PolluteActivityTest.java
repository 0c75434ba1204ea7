package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.ListMenuView;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HealthTestRunner.class)
public class PolluteActivityTest {

    @Test
    public void titleAndShareMenuOnTheBar() {
        Bundle data = new Bundle();
        data.putInt("api", 120);
        data.putString("city", "Shenzhen");
        data.putString("time", "2014-05-06 10:00");
        for (String key : new String[] {"pm2_5", "pm10", "no2", "o3", "co", "so2"}) {
            data.putString(key, "10");
        }
        Intent intent = new Intent().putExtra("data_bundle", data);
        PolluteActivity activity = Robolectric.buildActivity(PolluteActivity.class, intent).setup().get();

        TextView title = (TextView) activity.findViewById(R.id.action_bar_title);
        assertEquals(activity.getString(R.string.pollute_activity_title), title.getText().toString());

        activity.findViewById(R.id.expand_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListMenuView list = (ListMenuView) popup.getContentView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.text_test_share),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
    }
}
