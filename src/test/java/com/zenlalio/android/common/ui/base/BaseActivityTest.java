package com.zenlalio.android.common.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.ListMenuView;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HealthTestRunner.class)
public class BaseActivityTest {

    /** What StepDeviceActivity and HubConnectHelpActivity do: inflate a menu, handle its item. */
    public static class ConnectHelpActivity extends BaseActivity {
        int selectedId;

        @Override
        public boolean onCreateMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.connect_help, menu);
            return true;
        }

        @Override
        public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setTitle(getString(R.string.step_partner));
            inflater.inflate(R.layout.step_devices, container);
        }

        @Override
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
            selectedId = item.getItemId();
            return false;
        }
    }

    @Test
    public void theFrameShowsTitleAndMenuOfTheHooks() {
        ConnectHelpActivity activity = Robolectric.buildActivity(ConnectHelpActivity.class).setup().get();
        assertEquals(activity.getString(R.string.step_partner),
                ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());

        activity.findViewById(R.id.expand_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListMenuView list = (ListMenuView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(R.id.action_flow, activity.selectedId);
    }
}
