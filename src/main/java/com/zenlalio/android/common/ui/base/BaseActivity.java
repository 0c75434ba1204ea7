package com.zenlalio.android.common.ui.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.widget.NavigationBar;
import com.zenlalio.android.health.R;

/**
 * A screen with a title bar (NavigationBar) above its content. Subclasses put their views
 * into the content container in onCreateContentView and set up the bar in onBindActionBar;
 * the items they add in onCreateMenu are shown on the bar's expand button and come back
 * through onMenuItemSelected.
 */
public class BaseActivity extends Activity implements MenuBuilder.Callback {

    protected LayoutInflater mLayoutInflater;

    private NavigationBar mActionBarView;

    // true once a menu is shown on the bar
    private boolean mHasMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = getLayoutInflater();

        View frame = mLayoutInflater.inflate(R.layout.base_frame, null);
        mActionBarView = (NavigationBar) frame.findViewById(R.id.action_bar);
        setContentView(frame);

        onCreateContentView(mLayoutInflater, (ViewGroup) frame.findViewById(R.id.base_content),
                savedInstanceState);
        onBindActionBar();

        // a screen that did not set its own menu gets the one of onCreateMenu
        if (!mHasMenu) {
            MenuBuilder menu = new MenuBuilder(this);
            menu.setCallback(this);
            if (onCreateMenu(menu) && menu.hasVisibleItems()) {
                setMenu(menu, new PopupMenu.PopupMenuListener());
            }
        }
    }

    /**
     * Creates the views of the screen into container.
     */
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    }

    /**
     * Sets up the title bar; the title is the activity's until set.
     */
    public void onBindActionBar() {
        mActionBarView.setTitle(getTitle());
    }

    /**
     * Adds the items of the bar's menu.
     *
     * @return true to show the menu
     */
    public boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return false;
    }

    /**
     * Shows menu on the bar's expand button; listener gets the selected items.
     */
    public void setMenu(MenuBuilder menu, PopupMenu.PopupMenuListener listener) {
        mHasMenu = true;
        mActionBarView.setMneu(menu, listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mActionBarView.setTitle(title);
    }

    public void setIcon(Drawable icon) {
        ((ImageView) mActionBarView.findViewById(R.id.action_bar_up)).setImageDrawable(icon);
    }

    public void setUpCallback(ActionBar.OnUpCallback callback) {
        mActionBarView.setUpCallback(callback);
    }
}
