/*
 * Shows a menu either as a popup window anchored to a view or as an AlertDialog list. Menu items
 * come from a caller-supplied list, or from a fresh MenuBuilder filled by the PopupMenuListener:
 * registerMenu first, then onPrepareMenu only if visible items exist, then onMenuItemSelected when
 * a row is clicked. On the popup path a single lazily inflated ListMenuView is measured and given
 * a minimum width of half the screen. MenuHelper then places it against the anchor view and the
 * AnimatedPopupWindow superclass shows it. The anchor must be set with setView before show,
 * because the position is computed from it.
 */
package com.zenlalio.android.common.ui.bottombar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.menu.MenuItemImpl;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

 public class PopupMenu extends
 AnimatedPopupWindow {
     // constant----------------------------------------------------------
     public static String TAG = "PopupMenu";

     /**
      * Every callback is a no-op by default, so subclasses override only what they need. The
      * callers in this class ignore the boolean returned by onMenuItemSelected.
      */
     public static class PopupMenuListener {
         public void registerMenu(Menu menu) {

         }

         public void onPrepareMenu(Menu menu) {

         }

         public boolean onMenuItemSelected(MenuItem parentItem, MenuItem subItem) {
             return false;
         }
     };

     // Menu layout param
     private int mMenuHeightLayoutParams = ListView.LayoutParams.WRAP_CONTENT;
     /**
      * WRAP_CONTENT means show and updatePosition take this dimension from the measured list; 0
      * marks a fixed size set through setMenuHight or setMainMenuWidth.
      */
     private int mMenuWidthLayoutParams = ListView.LayoutParams.WRAP_CONTENT;

     // data------------------------------------------------------------
     protected PopupMenuListener mPopupMenuListener;

     /**
      * Starts as Up while mArrowOrientation starts as Center_Up; the constructors never call
      * setArrowOrientation, so these two only agree after that setter runs.
      */
     protected MenuHelper.Orientation mOrientation = MenuHelper.Orientation.Up;

     private View mView;
     /**
      * Holds the most recent dialog from showAsDialog, so dismiss and showAsDialogDismiss can
      * close it; each new call replaces the reference.
      */
     private AlertDialog mDialog = null;
     private ListMenuView mListMenuView = null;
     private MenuHelper.ArrowOrientation mArrowOrientation = MenuHelper.ArrowOrientation.Center_Up;

     /**
      * Geometry from the last MenuHelper placement; updatePosition reuses these fields as its
      * starting point.
      */
     private int mMainMenuStartXPos;
     private int mMainMenuStartYPos;
     private int mMainMenuWidth;
     private int mMainMenuHeight;

     // the min width of first level main menu, which is half of screen width
     private int mMinimalMenuWidth;

     /**
      * When non-null, this string becomes an extra first row in the dialog, shifting every menu
      * item down by one position.
      */
     private String mCallerAddrString;
     private boolean mIsAutoPopup = false;

     public PopupMenu(Context context) {
         this(context, null);
     }

     public PopupMenu(Context context, AttributeSet attrs) {
         this(context, attrs, 0);
     }

     public PopupMenu(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
         init();
     }

     public void setMenuItemTextSize(int menuItemTextSize) {
     }

     public void setMenuItemHight(int menuItemHight) {
     }

     /**
      * WRAP_CONTENT, FILL_PARENT and any value of zero or less all mean measured height. For
      * example, setMenuHight(300) fixes the height at 300 and sets the flag to 0 so show won't
      * overwrite it. After show, though, the field holds whatever MenuHelper returned.
      */
     public void setMenuHight(int menuHight) {

         if ((menuHight == ListView.LayoutParams.WRAP_CONTENT) || (menuHight == ListView.LayoutParams.FILL_PARENT) || (menuHight <= 0)) {
             mMenuHeightLayoutParams = ListView.LayoutParams.WRAP_CONTENT;
             mMainMenuHeight = 0;
         } else {
             mMainMenuHeight = menuHight;
             mMenuHeightLayoutParams = 0;
         }

         LogUtils.d(TAG, "User set Main Menu Height to " + menuHight);
     }

     public void setMainMenuWidth(int menuWidth) {

         // Same rule as setMenuHight: setMainMenuWidth(0) or setMainMenuWidth(-1) falls back to
         // the measured width, clamped to half the screen.
         if ((menuWidth == ListView.LayoutParams.WRAP_CONTENT) || (menuWidth == ListView.LayoutParams.FILL_PARENT) || (menuWidth <= 0)) {
             mMenuWidthLayoutParams = ListView.LayoutParams.WRAP_CONTENT;
             mMainMenuWidth = 0;
         } else {
             mMainMenuWidth = menuWidth;
             mMenuWidthLayoutParams = 0;
         }

         LogUtils.d(TAG, "User set Main Menu Width to " + menuWidth);

     }

     /**
      * After a show this is the width MenuHelper returned, not necessarily the value passed to
      * setMainMenuWidth.
      */
     public int getMainMenuWidth() {
         return mMainMenuWidth;
     }

     public void setSubMenuWidth(int subMenuWidth) {
     }

     public int getSubMenuWidth() {
         return 0;
     }

     private void init() {

     }

     public final PopupMenuListener getPopupMenuListener() {
         return mPopupMenuListener;
     }

     public final void setPopupMenuListener(PopupMenuListener popupMenuListener) {
         this.mPopupMenuListener = popupMenuListener;
     }

     public final View getView() {
         return mView;
     }

     /**
      * Runs internalInit again so that the auto-popup click listener is attached whether setView
      * or setAutoPopup is called first.
      */
     public final void setView(View view) {
         mView = view;
         internalInit();
     }

     public void show(ArrayList<MenuItemImpl> menuItemArray) {

         // A null or empty list shows nothing and leaves any open popup as it is.
         if ((menuItemArray == null) || (menuItemArray.isEmpty())) {
             LogUtils.d(TAG, "PopupMenu.show(Arraylist) return, for array is empty");
             return;
         }

         // The list view is inflated and given its click listener only once, then reused by later
         // shows through initialize.
         if (null == mListMenuView) {
             LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             mListMenuView = (ListMenuView) factory.inflate(R.layout.common_menu_list_view, null);

             mListMenuView.setOnMenuItemClickListener(new ListMenuView.OnMenuItemClickListener() {

                 @Override
                 public void onMenuItemClick(MenuItem parentMenuItem, MenuItem subMenuItem) {
                     if (mPopupMenuListener != null) {
                         mPopupMenuListener.onMenuItemSelected(parentMenuItem, subMenuItem);
                     }
                     // After the listener is told, dismiss closes the popup and any open dialog.
                     dismiss();
                 }
             });

             mListMenuView.setMenuShowIcon(true);
         }
         // Must run before getListWidthAndHeight so that the measured size reflects these items.
         mListMenuView.initialize(menuItemArray, mArrowOrientation);

         // The context is cast to Activity, so a non-Activity context throws ClassCastException
         // here. On a 1080-pixel-wide screen the minimum is 540: a list measuring 400 wide is
         // widened to 540, while one measuring 700 stays at 700.
         mMinimalMenuWidth = ScreenUtils.getScreen((Activity) mContext).widthPixels / 2;
         int[] listrect = mListMenuView.getListWidthAndHeight();
         if (listrect != null) {
             if (mMenuWidthLayoutParams == ListView.LayoutParams.WRAP_CONTENT) {
                 mMainMenuWidth = listrect[0];
                 if (mMainMenuWidth < mMinimalMenuWidth) {
                     mMainMenuWidth = mMinimalMenuWidth;
                 }
             }
             // Height gets no minimum; in wrap mode it is the measured list height as is.
             if (mMenuHeightLayoutParams == ListView.LayoutParams.WRAP_CONTENT) {
                 mMainMenuHeight = listrect[1];
             }
         } else {
             // With no measurement, width and height keep their previous values: the fixed size,
             // or the result of the last placement.
             LogUtils.d(TAG, "to getListWidthAndHeight return null!");
         }
         // Returns x, y, width and height; the width and height may differ from the inputs and are
         // stored back.
         int[] xyPos = MenuHelper.getPopupMenuXYPos(mMainMenuWidth, mMainMenuHeight, mView, mOrientation, mArrowOrientation);
         mMainMenuStartXPos = xyPos[0];
         mMainMenuStartYPos = xyPos[1];
         mMainMenuWidth = xyPos[2];
         mMainMenuHeight = xyPos[3];
         super.setMainMenuView(mListMenuView);
         super.showMainMenu(mView, mListMenuView, mMainMenuStartXPos, mMainMenuStartYPos, mMainMenuWidth, mMainMenuHeight);

         // Hides the soft keyboard through the anchor's window token, but only while the anchor is
         // visible.
         if (mView != null && mView.getVisibility() == View.VISIBLE) {
             InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

             if (imm != null) {
                 imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
             }

         }

     }

     public void show() {

         // The MenuBuilder is recreated on every call, so items are rebuilt each time. Without a
         // listener it stays empty and nothing is shown.
         beforeShow();

         MenuBuilder menu = new MenuBuilder(mContext);

         if (mPopupMenuListener != null) {
             mPopupMenuListener.registerMenu(menu);
             if (menu.hasVisibleItems()) {
                 mPopupMenuListener.onPrepareMenu(menu);
             }
         }

         if (menu.hasVisibleItems()) {
             ArrayList<MenuItemImpl> mainMenuVisibleItems = MenuUtils.getMenuVisibleItems(menu);
             show(mainMenuVisibleItems);
         }

     }

     /**
      * Re-measures and repositions the already initialized list in place through update, with no
      * new items. It does nothing before the first show, and it uses the minimum width computed by
      * that show.
      */
     public void updatePosition() {

         if (null == mListMenuView) {
             return;
         }

         int[] listrect = mListMenuView.getListWidthAndHeight();

         if (listrect != null) {
             if (mMenuWidthLayoutParams == ListView.LayoutParams.WRAP_CONTENT) {
                 mMainMenuWidth = listrect[0];
                 if (mMainMenuWidth < mMinimalMenuWidth) {
                     mMainMenuWidth = mMinimalMenuWidth;
                 }
             }
             if (mMenuHeightLayoutParams == ListView.LayoutParams.WRAP_CONTENT) {
                 mMainMenuHeight = listrect[1];
             }
         } else {
             LogUtils.d(TAG, "to getListWidthAndHeight return null!");
         }
         int[] xyPos = MenuHelper.getPopupMenuXYPos(mMainMenuWidth, mMainMenuHeight, mView, mOrientation, mArrowOrientation);
         mMainMenuStartXPos = xyPos[0];
         mMainMenuStartYPos = xyPos[1];
         mMainMenuWidth = xyPos[2];
         mMainMenuHeight = xyPos[3];
         super.update(mMainMenuStartXPos, mMainMenuStartYPos, mMainMenuWidth, mMainMenuHeight);

     }

     public void showFullScreen() {
     }

     public void setCallerAddr(String callerAddr) {
         mCallerAddrString = callerAddr;
         LogUtils.d(TAG, "User set Caller Addr:" + callerAddr);
     }

     public void showAsDialog(String mTitle) {
         // Turns the show animation off through setShowAnim(false); nothing in this class turns it
         // back on, and beforeShow checks that flag.
         setShowAnim(false);
         MenuBuilder menu = new MenuBuilder(mContext);

         if (mPopupMenuListener != null) {
             mPopupMenuListener.registerMenu(menu);
             if ((menu != null) && menu.hasVisibleItems()) {
                 mPopupMenuListener.onPrepareMenu(menu);
             }
         }

         if (menu.hasVisibleItems()) {
             // Rows are the optional caller-address row followed by item titles in menu order; a
             // caller address plus 3 items gives 4 rows, with row 0 the address.
             ArrayList<CharSequence> itemString = new ArrayList<CharSequence>();
             if (null != mCallerAddrString) {
                 itemString.add(mCallerAddrString);

             }

             ArrayList<MenuItemImpl> mainMenuVisibleItems = MenuUtils.getMenuVisibleItems(menu);
             int mainMenuCount = mainMenuVisibleItems.size();
             for (int i = 0; i < mainMenuCount; i++) {
                 MenuItemImpl mainMenuItem = mainMenuVisibleItems.get(i);
                 itemString.add(mainMenuItem.getTitle());
             }

             MenuAdapter adapter = new MenuAdapter(mContext, R.layout.select_dialog_item, 0, itemString);
             // The adapter keeps the item list beside the titles so that isEnabled and the click
             // handler can map a row back to its MenuItemImpl.
             adapter.setMenuItemArray(mainMenuVisibleItems);

             AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
             builder.setTitle(mTitle);
             builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                 public void onClick(DialogInterface dialog, int which) {
                     // the caller address row, if present, is not a menu item
                     int index = which;
                     // With an address row, which 2 becomes index 1, the second item; a click on
                     // row 0 returns with no action.
                     if (null != mCallerAddrString) {
                         if (which == 0) {
                             return;
                         }
                         index = which - 1;
                     }

                     // Items are read back from the dialog's adapter, not from the local list
                     // captured above.
                     MenuAdapter adapter = (MenuAdapter) ((AlertDialog) dialog).getListView().getAdapter();
                     ArrayList<MenuItemImpl> menuitems = adapter.getMenuItemArray();
                     MenuItemImpl item = menuitems.get(index);
                     // The item is invoked before the listener is told, and the listener gets a
                     // null sub item. This handler does not dismiss the dialog itself.
                     item.invoke();

                     if (mPopupMenuListener != null) {
                         mPopupMenuListener.onMenuItemSelected(item, null);
                     }
                 }
             });

             mDialog = builder.create();
             mDialog.show();
         }

     }

     private void beforeShow() {
         // Only when the show animation is on does this close the current popup at once, before
         // the menu is rebuilt.
         if (isShowAnim()) {
             directDismiss();
         }
     }

     public void closeMenu() {
         // The sub menu is closed before the main menu.
         closeSubMenu();
         closeMainMenu();
     }

     public void closeMainMenu() {
         dismiss();
     }

     public void closeSubMenu() {
         if (mListMenuView != null) {
             mListMenuView.dismissSubMenuDialog();
         }

     }

     public void closeSubPopupMenu() {
         closeSubMenu();
     }

     public void closeSubMenuFromKey() {
         closeSubMenu();

     }

     // Dismiss Dialog together======================

     @Override
     public void dismiss() {
         // A single dismiss closes both the popup and the last dialog; the popup's click handler
         // relies on this.
         super.dismiss();
         if (mDialog != null) {
             mDialog.dismiss();
         }
     }

     public void showAsDialogDismiss() {
         // Closes only the dialog and leaves the popup window as it is.
         if (mDialog != null) {
             mDialog.dismiss();
         }

     }

     // Implement--------------------------------------------------------
     private void internalInit() {
         // The listener is attached only when auto-popup is on and a view is set. Calling
         // setAutoPopup(false) later does not remove a listener already attached.
         if (mIsAutoPopup && mView != null) {
             mView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     show();
                 }
             });
         }
     }

     public final boolean isAutoPopup() {
         return mIsAutoPopup;
     }

     public final void setAutoPopup(boolean isAutoPopup) {
         mIsAutoPopup = isAutoPopup;
         internalInit();
     }

     public final MenuHelper.ArrowOrientation getArrowOrientation() {
         return this.mArrowOrientation;
     }

     public final void setOffsetDistance(int offsetDistance) {
     }

     /**
      * @return selected menu index flag
      */
     public final int getSelectedMainMenuIndex() {
         // Returns 0 when nothing is showing, which looks the same as a selection of the first
         // row.
         if (mListMenuView != null && isShowing()) {
             return mListMenuView.getMenuSelectedPosition();
         } else {
             return 0;
         }
     }

     public final void setArrowOrientation(MenuHelper.ArrowOrientation arrowOrientation) {
         mArrowOrientation = arrowOrientation;

         // Cases fall through the empty statements: every *_Up value maps to Orientation.Down
         // drawn top to bottom, and every *_Down value plus None maps to Orientation.Up drawn
         // bottom to top. For example, Left_Up gives Down; any other value gives Center, drawn top
         // to bottom.
         switch (mArrowOrientation) {

         case Left_Up:
             ;
         case Right_Up:
             ;
         case Center_Up:
             ;
         case None_Up: {
             mOrientation = MenuHelper.Orientation.Down;
             super.setFromTopToBottom(true);
             break;
         }
         case Left_Down:
             ;
         case Right_Down:
             ;
         case Center_Down:
             ;
         case None_Down:
             ;

         case None:
             ;
         {
             mOrientation = MenuHelper.Orientation.Up;
             super.setFromTopToBottom(false);
             break;
         }

         default: {
             super.setFromTopToBottom(true);
             mOrientation = MenuHelper.Orientation.Center;
             break;
         }
         }

     }

     /**
      * Rows are the title strings; the parallel MenuItemImpl list, which has no address row,
      * supplies each row's enabled state.
      */
     private class MenuAdapter extends ArrayAdapter<CharSequence> {
         private ArrayList<MenuItemImpl> mMenuItems;

         public MenuAdapter(Context context, int resource, int textViewResourceId, List<CharSequence> objects) {
             super(context, resource, textViewResourceId, objects);
         }

         public void setMenuItemArray(ArrayList<MenuItemImpl> items) {
             mMenuItems = items;

         }

         public ArrayList<MenuItemImpl> getMenuItemArray() {
             return mMenuItems;
         }

         @Override
         public boolean isEnabled(int position) {
             boolean isEnable = true;

             // The address row is always disabled; with it present, position 3 reads item index 2.
             if (null != mCallerAddrString) {
                 if (position == 0) {
                     return false;
                 }
                 int index = position - 1;
                 isEnable = mMenuItems.get(index).isEnabled();
             } else {
                 isEnable = mMenuItems.get(position).isEnabled();
             }

             return isEnable;

         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             View v = super.getView(position, convertView, parent);
             boolean isEnable = isEnabled(position);

             // Sets the row view's enabled state to match isEnabled, so it matches whether the row
             // accepts clicks.
             v.setEnabled(isEnable);

             return v;
         }
     }

 }
