/*
 * Declares the contract for a bottom action bar: picking a style, inflating a menu resource,
 * showing or hiding with optional animation, following page scroll offsets and linking to a
 * SlidingMenu.
 */
package com.zenlalio.android.common.ui.bottombar;

import android.view.Menu;

import com.zenlalio.android.health.widget.SlidingMenu;

public interface BottomBar {
	
	public enum BottomBarStyle {
        BOTTOM_BAR_NORMAL_STYLE,
        BOTTOM_BAR_SLIDE_STYLE;
    }
	
	/**
	 * Upper bound on action buttons shared with implementers; the interface itself does not
	 * enforce it.
	 */
	public static final int MAX_ACTION_BUTTON_COUNT = 4;
	
	public void setBottomBarStyle(BottomBarStyle style);
	
	public int getHeight();
	  
	public void inflateMenu(int resId);
	
	public Menu getMenu();
	
	public void show();
	  
	public void show(boolean animate);
	  
	public void hide();
	  
	public void hide(boolean animate);

	public void animateOnPageScroll(float offset);
	
	public void animateOnPageScroll(float offset, boolean statusAlign);

	public void attachSlidingMenu(SlidingMenu slidingMenu);
}
