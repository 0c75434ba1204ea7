/*
 * Title bar built from an inflated layout: an up area whose clicks go to an optional callback, a
 * title and an icon, and an expand button that opens a popup menu. setMneu stores the menu, copies
 * its visible items and builds one PopupMenu on the first call, reusing it afterwards; it also
 * wires the expand button and makes it visible. Each expand click toggles that popup anchored on
 * the button. Item selections are relayed to the listener most recently passed to setMneu. Until
 * setMneu has run no popup exists, so togglePopupMenu and closePopupMenu do nothing.
 */
package com.zenlalio.android.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.MenuHelper;
import com.zenlalio.android.common.ui.bottombar.MenuUtils;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.menu.MenuItemImpl;
import com.zenlalio.android.health.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class NavigationBar extends LinearLayout {
	   
	private View view;
	private LinearLayout upLinearLayout;
	private ImageView upImageView;
	private TextView  titleTextView;
	
	private ImageView ivExpandView;//expand view button view
	private RelativeLayout mExpandView; //expand view button layout
	private RelativeLayout mActionBarBg;

	private MenuBuilder mMenu;
	private PopupMenu mPopupMenu;
	private ArrayList<MenuItemImpl> mVisibleItems = null;
	private PopupMenu.PopupMenuListener popupMenuListener;
	
	private Context mContext;
	private ActionBar.OnUpCallback mOnUpCallback;
	
	public NavigationBar(Context context, AttributeSet atr) {
		super(context, atr);
		mContext=context;
		initLayoutInflater();
	}

	public NavigationBar(Context context, AttributeSet atr, int defStyle) {
		super(context, atr, defStyle);
		mContext=context;
		initLayoutInflater();
	}
	
	public NavigationBar(Context context) {
		super(context);
		mContext=context;
		initLayoutInflater();
	}

	private void initLayoutInflater() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this bar, so lookups on view and on
        // this find the same children.
        view = inflater.inflate(R.layout.navigationbar_layout, this);
        initView();
	}
	
	private void initView()
	{
		upImageView = (ImageView)view.findViewById(R.id.action_bar_up);
		titleTextView = (TextView)view.findViewById(R.id.action_bar_title);
		
		mExpandView = (RelativeLayout)view.findViewById(R.id.expand_view);
		ivExpandView = (ImageView)findViewById(R.id.ivExpandView);
        mActionBarBg = (RelativeLayout)view.findViewById(R.id.action_bar_bg);
		
		upLinearLayout=(LinearLayout)view.findViewById(R.id.action_bar_up_layout);
		upLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks before setUpCallback, or after it is given null, are ignored.
				if(mOnUpCallback!=null)
				{
					mOnUpCallback.onClick();
				}
			}
		});
	}
	
	/**
	 * Set the MenuBuilder shown in the popup menu
	 */
	public void setMneu (MenuBuilder menu, PopupMenu.PopupMenuListener listener){
		
		// The previous menu is cleared before it is replaced.
		if(mMenu != null){
			mMenu.clearAll();
		}
		
		mMenu = menu;
		popupMenuListener = listener;
		// Visible items are copied now, so later visibility changes in the menu show only after
		// setMneu is called again.
		mVisibleItems = new ArrayList<MenuItemImpl> (MenuUtils.getMenuVisibleItems(mMenu));
		
		// The popup is built once and kept; later calls only swap the menu, item list and listener
		// it reads.
		if(mPopupMenu == null){
			mPopupMenu = createPopupMenu();
		}
		
		mExpandView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				togglePopupMenu();
			}
		});
		
		mExpandView.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Set the ActionBar title
	 */
	public void setTitle(CharSequence title)
	{
		// A null title is ignored and the current text is kept.
		if(titleTextView!=null)
		{
			if(title!=null)
			{
				titleTextView.setText(title);
			}
		}
	}

	/**
	 * Set the ActionBar Icon
	 */
	public void setIcon(int resId) {
		upImageView.setImageResource(resId);
	}
	
	
	/**
	 * Set the callback invoked when the up layout is clicked.
	 */
	public void setUpCallback(ActionBar.OnUpCallback onUpCallback)
	{
		mOnUpCallback=onUpCallback;
	}

	
	public void setExpandViewBackground(int background){

		ivExpandView.setImageResource(background);
	    // Setting the image also reveals the expand button, even if setMneu has not yet been
	    // called.
	    mExpandView.setVisibility(View.VISIBLE);

	}
	
	/**
	 * control popupBar visibility when pop menu view clicks.
	 */
	public void togglePopupMenu() {
		if(mPopupMenu != null && mExpandView != null){
			
			// The anchor is set again on each toggle, so the popup always positions itself against
			// the expand button.
			mPopupMenu.setView(mExpandView);
			
			if (mPopupMenu.isShowing()){
				mPopupMenu.closeMenu();
			}else{
				// With an empty item list a click while closed opens nothing.
				if(mVisibleItems != null && mVisibleItems.size() > 0 ){
					mPopupMenu.show(mVisibleItems);
				}
			}
		}
  	}


	public void closePopupMenu(){
		if(mPopupMenu != null && mPopupMenu.isShowing()){
			mPopupMenu.directDismiss();
		}
	}


	private PopupMenu createPopupMenu(){
		PopupMenu popupMenu = new PopupMenu(mContext);
		
		// The popup is set to point its arrow right-up from the anchor and to show with animation.
		popupMenu.setAutoPopup(false);	
		popupMenu.setArrowOrientation(MenuHelper.ArrowOrientation.Right_Up);
		popupMenu.setWindowsMenu(true);
		   
		popupMenu.setPopupMenuListener(new PopupMenu.PopupMenuListener() {			
			@Override
			public boolean onMenuItemSelected(MenuItem item, MenuItem subItem) {
				// The popupMenuListener field is read at selection time, so the listener passed to
				// the latest setMneu call receives the event; false is always returned.
				popupMenuListener.onMenuItemSelected(item, subItem);
				return false;
			}
		});
		
		boolean isNeedAnimation = true;
		popupMenu.setShowAnim(isNeedAnimation);  
		return popupMenu;
	}
}
