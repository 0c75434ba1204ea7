package com.zenlalio.android.common.ui.bottombar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(HealthTestRunner.class)
public class BottomBarBuilderTest {

    /** The bottom menu of StepMainActivity: three popup entries and two action buttons. */
    @Test
    public void actionItemsTakeSlotsAndTheRestPopsUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomBarContainer container = new BottomBarContainer(activity);
        activity.setContentView(container);

        final List<String> clicked = new ArrayList<String>();
        MenuItem.OnMenuItemClickListener itemListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                clicked.add(item.toString());
                return false;
            }
        };
        MenuBuilder menu = new MenuBuilder(activity);
        menu.addSubMenu(activity.getString(R.string.ranking_list));
        menu.addSubMenu(activity.getString(R.string.data_statistics));
        menu.addSubMenu(activity.getString(R.string.set_data_of_exercise_everyday));
        MenuItem item = menu.add(0, Menu.FIRST, 0, activity.getString(R.string.import_results));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(itemListener);
        item = menu.add(0, Menu.FIRST, 0, activity.getString(R.string.start_exercising));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(itemListener);

        final List<MenuItem> selected = new ArrayList<MenuItem>();
        BottomBarBuilder bottomBar = new BottomBarBuilder(activity, container);
        bottomBar.setBottomBarStyle(BottomBar.BottomBarStyle.BOTTOM_BAR_SLIDE_STYLE);
        bottomBar.setMneu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parentItem, MenuItem subItem) {
                selected.add(parentItem);
                selected.add(subItem);
                return false;
            }
        });
        bottomBar.updateView();

        assertEquals(View.VISIBLE, container.getVisibility());
        View slot1 = container.findViewById(R.id.bottombar_item1);
        View slot2 = container.findViewById(R.id.bottombar_item2);
        assertEquals(View.VISIBLE, slot1.getVisibility());
        assertEquals(activity.getString(R.string.import_results),
                ((TextView) slot1.findViewById(R.id.widget_bottombar_item_title)).getText().toString());
        assertEquals(activity.getString(R.string.start_exercising),
                ((TextView) slot2.findViewById(R.id.widget_bottombar_item_title)).getText().toString());
        assertEquals(View.GONE, container.findViewById(R.id.bottombar_item3).getVisibility());

        slot2.findViewById(R.id.widget_bottombar_item_action).performClick();
        assertEquals(1, clicked.size());
        assertEquals(activity.getString(R.string.start_exercising), clicked.get(0));

        container.findViewById(R.id.bottombar_expand_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListMenuView list = (ListMenuView) popup.getContentView();
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(activity.getString(R.string.data_statistics), selected.get(0).toString());
        assertNull(selected.get(1));

        // the menu button and its word show in the slide style only
        View more = (View) container.findViewById(R.id.bottombar_expand_view).getParent();
        assertEquals(View.VISIBLE, more.getVisibility());
        bottomBar.setBottomBarStyle(BottomBar.BottomBarStyle.BOTTOM_BAR_NORMAL_STYLE);
        bottomBar.updateView();
        assertEquals(View.GONE, more.getVisibility());
    }
}
