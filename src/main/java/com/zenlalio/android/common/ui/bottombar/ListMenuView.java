/*
 * Shows a list of menu items as a popup-style list with an arrow background, sizes itself to its
 * rows, and opens a dialog for items that have a sub menu. initialize stores the items in the
 * inner adapter and picks the background and vertical padding for the arrow direction;
 * getListWidthAndHeight then measures rows through that adapter to give the popup size. A click on
 * an enabled row goes to invokeItem, which invokes the item, tells the listener, and, for a sub
 * menu, fills mSubMenuItemArray and shows a dialog whose callbacks index that same list. mShowIcon
 * is read by both the rows and the dialog, so it applies only to views and dialogs built after it
 * is set.
 */
package com.zenlalio.android.common.ui.bottombar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.common.ui.menu.MenuItemImpl;
import com.zenlalio.android.common.ui.menu.SubMenuBuilder;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ScreenUtils;
import com.zenlalio.android.health.util.ShareUtils;

import java.util.ArrayList;

/**
 * Registers itself as its own item click listener in init, so row clicks always reach onItemClick.
 */
public class ListMenuView extends ListView implements AdapterView.OnItemClickListener {

    protected static final String TAG = "ListMenuView";

    private Context mContext;

    private Resources mResources;

    private LayoutInflater mLayoutInflater;

    /**
     * The list last accepted by initialize; the adapter holds this same reference rather than a
     * copy.
     */
    private ArrayList<MenuItemImpl> mMenuItemArray;

    /**
     * Visible sub items of the most recently opened sub menu; the dialog callbacks look up rows by
     * position here, so it must match the dialog's rows until the next sub menu replaces it.
     */
    private ArrayList<MenuItemImpl> mSubMenuItemArray;

    private OnMenuItemClickListener mMenuItemClickListener;

    private MenuHelper.ArrowOrientation mArrowOrientation;

    // index of the checked sub menu item, -1 if none
    private int mSubMenuItemChecked = -1;

    private boolean mShowIcon = false;

    /**
     * The sub menu dialog currently showing, or null; the dismiss listener set in invokeItem
     * clears it.
     */
    private AlertDialog mSubMenuDialog;

    /**
     * Horizontal padding is a fixed pixel count, not scaled by density.
     */
    private final int mPaddingLeft = 2;

    private final int mPaddingRight = 2;

    /**
     * Vertical paddings are chosen per arrow direction so rows do not draw over the arrow part of
     * the background.
     */
    private int mPaddingTop = 0;
    private int mPaddingButtom = 0;

    /**
     * Read from an integer resource but kept as a float because it feeds the fractional height
     * cap.
     */
    private float mMaxItemShow = 0;

    private int mArrowHeight = 0;

    public ListMenuView(Context context) {
        this(context, null);
    }

    public ListMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads resources once per view; the divider and selector set here apply to every row.
     */
    private void init(Context context) {
        mContext = context;
        mResources = mContext.getResources();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setSelector(R.drawable.list_selector_background);
        setItemsCanFocus(true);
        setDivider(mResources.getDrawable(R.drawable.yl_menu_item_divider));
        setOnItemClickListener(this);
        mMaxItemShow = mResources.getInteger(R.integer.popup_menu_list_max_item_show);
        mArrowHeight = mResources.getDimensionPixelOffset(R.dimen.popup_menu_background_arrow_height);
    }

    /**
     * A null or empty list leaves the current items, background and padding untouched.
     */
    public void initialize(ArrayList<MenuItemImpl> menuArray, MenuHelper.ArrowOrientation arrowOrientation) {
        if (menuArray == null || menuArray.isEmpty()) {
            LogUtils.d(TAG, "ListMenuView.initialize() return because menuarray is empty");
            return;
        }

        // ArrayList.equals compares element by element, so the adapter is only replaced or
        // refreshed when the contents differ; passing the same list object after changing it in
        // place skips notifyDataSetChanged.
        if (mMenuItemArray == null || !menuArray.equals(mMenuItemArray)) {
            mMenuItemArray = menuArray;
            MenuAdapter adapter = (MenuAdapter) getAdapter();
            if (adapter == null) {
                setAdapter(new MenuAdapter(mMenuItemArray));
            } else {
                adapter.setMenuItemArray(mMenuItemArray);
            }
        }

        // Background and padding are re-applied only when the direction differs from the last one.
        if (mArrowOrientation == null || mArrowOrientation != arrowOrientation) {
            mArrowOrientation = arrowOrientation;
            // Used as is when the switch falls to default.
            int backgroundId = R.drawable.yl_menu_right_up_bg;
            switch (arrowOrientation) {
                // Down arrows sit at the bottom edge, so bottom padding takes the arrow height; Up
                // arrows get it as top padding.
                case Center_Down:
                    backgroundId = R.drawable.yl_menu_center_down_bg;
                    mPaddingTop = 0;
                    mPaddingButtom = mArrowHeight;
                    break;
                case Center_Up:
                    backgroundId = R.drawable.yl_menu_center_up_bg;
                    mPaddingTop = mArrowHeight;
                    mPaddingButtom = 0;
                    break;
                case Left_Down:
                    backgroundId = R.drawable.yl_menu_left_down_bg;
                    mPaddingTop = 0;
                    mPaddingButtom = mArrowHeight;
                    break;
                case Left_Up:
                    backgroundId = R.drawable.yl_menu_left_up_bg;
                    mPaddingTop = mArrowHeight;
                    mPaddingButtom = 0;
                    break;
                case Right_Down:
                    backgroundId = R.drawable.yl_menu_right_down_bg;
                    mPaddingTop = 0;
                    mPaddingButtom = mArrowHeight;
                    break;
                case Right_Up:
                    backgroundId = R.drawable.yl_menu_right_up_bg;
                    // Right_Up trims ShareUtils.dip2px(mContext, 10.0f) from the top padding; with
                    // an arrow height of 30 and that call returning 20, the top padding is 10.
                    mPaddingTop = mArrowHeight - ShareUtils.dip2px(mContext, 10.0f);
                    mPaddingButtom = 0;
                    break;
                // Every None variant uses the plain frame with no vertical padding.
                case None:
                case None_Down:
                case None_Up:
                case None_Center:
                    backgroundId = R.drawable.yl_menu_total_bg;
                    mPaddingTop = 0;
                    mPaddingButtom = 0;
                    break;
                default:
                    LogUtils.d(TAG, "mArrowOrientation is not a usefull value");
                    break;
            }
            Drawable background = mResources.getDrawable(backgroundId);
            setBackground(background);
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingButtom);
        }
    }

    /**
     * Returns {width, height}. Width is the widest row measured unconstrained and then imposed
     * exactly; height is measured at most the screen height minus the status bar and then capped
     * by row count. The context must be an Activity for the cast to succeed.
     */
    public int[] getListWidthAndHeight() {
        int widthspec = 0, heightspec = 0;
        MenuAdapter adapter = (MenuAdapter) getAdapter();
        if (adapter != null) {
            widthspec = adapter.getItemMaxWidth();
            heightspec = adapter.getItemMaxHeight(widthspec);
        }

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthspec, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                ScreenUtils.getScreen((Activity) mContext).heightPixels - ScreenUtils.getStatusBarHeight(),
                MeasureSpec.AT_MOST);
        measure(widthMeasureSpec, heightMeasureSpec);

        // Adds the list padding on both sides, e.g. a widest row of 200 with padding 2 and 2 gives
        // 204.
        int width = getMeasuredWidth() + getListPaddingLeft() + getListPaddingRight();
        int height = getMeasuredHeight();
        // limit the height to mMaxItemShow items plus 0.7 of an item
        float maxHeight = heightspec * (mMaxItemShow + 0.7f);
        // With a row height of 48 and mMaxItemShow 5, the cap is 48 × 5.7 = 273.6, truncated to
        // 273 only when the measured height is larger.
        if (height > maxHeight) {
            height = (int) maxHeight;
        }

        int[] retvalue = {
                width, height
        };
        return retvalue;
    }

    /**
     * subMenuItem is null for a top-level click; for a choice made in the sub menu dialog it holds
     * that choice and menuItem holds its parent.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem menuItem, MenuItem subMenuItem);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * Skips the enabled check done in onItemClick. The return value is only the item's own invoke
     * result; choices made later in the dialog do not change it.
     */
    public boolean invokeItem(final MenuItemImpl menuItem) {
        boolean bRetvalue = false;
        bRetvalue = menuItem.invoke();

        if (mMenuItemClickListener != null) {
            mMenuItemClickListener.onMenuItemClick(menuItem, null);
        }

        if (menuItem.hasSubMenu()) {
            // item has sub menu, show all sub menu
            CharSequence dialogTitle = menuItem.getTitle();

            SubMenuBuilder subMenu = (SubMenuBuilder) menuItem.getSubMenu();
            // When this gives null or an empty list, no dialog is shown and the parent's invoke
            // result is returned.
            mSubMenuItemArray = MenuUtils.getSubMenuVisibleItems(subMenu);
            if (mSubMenuItemArray == null || mSubMenuItemArray.isEmpty()) {
                LogUtils.d(TAG, "get sub menu visible item return null");
                return bRetvalue;
            }
            int subMenuItemCnt = mSubMenuItemArray.size();
            boolean subMenuSingleChoiceMode = false;
            // Reset so a previous dialog's choice does not carry over; if several items are
            // checked, the last one wins.
            mSubMenuItemChecked = -1;
            ArrayList<CharSequence> dialogItem = new ArrayList<CharSequence>();
            for (int i = 0; i < subMenuItemCnt; i++) {
                final MenuItemImpl item = mSubMenuItemArray.get(i);
                dialogItem.add(item.getTitle());
                // A single checkable item switches the whole dialog to single-choice mode.
                if (item.isCheckable()) {
                    subMenuSingleChoiceMode = true;
                    if (item.isChecked()) {
                        mSubMenuItemChecked = i;
                    }
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(dialogTitle);
            if (!subMenuSingleChoiceMode) {
                // sub menu item has no check attribute, ignore the
                // checked attribute
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MenuItemImpl subMenuItem = mSubMenuItemArray.get(which);
                        subMenuItem.invoke();

                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onMenuItemClick(menuItem, subMenuItem);
                        }

                    }
                };
                // A text view resource id of 0 makes ArrayAdapter treat the whole row layout as
                // the TextView. isEnabled is overridden so rows whose sub item is disabled are
                // drawn disabled and cannot be picked.
                builder.setAdapter(new ArrayAdapter<CharSequence>(mContext, R.layout.select_dialog_item, 0,
                        dialogItem) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        v.setEnabled(isEnabled(position));
                        return v;
                    }

                    public boolean isEnabled(int position) {
                        return mSubMenuItemArray.get(position).isEnabled();
                    }
                }, onClickListener);
            } else {
                builder.setSingleChoiceItems(dialogItem.toArray(new CharSequence[dialogItem.size()]),
                        mSubMenuItemChecked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the stored index is updated here; the dialog is not
                                // dismissed by this callback.
                                mSubMenuItemChecked = which;
                                MenuItemImpl subMenuItem = mSubMenuItemArray.get(which);
                                subMenuItem.invoke();

                                if (mMenuItemClickListener != null) {
                                    mMenuItemClickListener.onMenuItemClick(menuItem, subMenuItem);
                                }
                            }
                        });
            }

            if (mShowIcon) {
                builder.setIcon(menuItem.getIcon());
            }
            // The listener is attached after show, and dismissSubMenuDialog relies on it to clear
            // the reference.
            mSubMenuDialog = builder.show();
            mSubMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSubMenuDialog = null;
                }
            });
        }
        return bRetvalue;
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public void dismissSubMenuDialog() {
        if (null != mSubMenuDialog) {
            mSubMenuDialog.dismiss();
        }
    }

    /**
     * Builds one row per item from the list it holds by reference; position doubles as the item
     * id.
     */
    private class MenuAdapter extends BaseAdapter {

        ArrayList<MenuItemImpl> visibleItems = null;

        /**
         * Shared by every measured row that has no layout params, since rows inflated without a
         * parent have none.
         */
        private final ViewGroup.LayoutParams sLayoutParam = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        public MenuAdapter(ArrayList<MenuItemImpl> menuItemArray) {
            visibleItems = menuItemArray;
        }

        public void setMenuItemArray(ArrayList<MenuItemImpl> menuItemArray) {
            visibleItems = menuItemArray;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            MenuItemImpl menuItem = getItem(position);
            return menuItem.isEnabled();
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public MenuItemImpl getItem(int position) {
            return visibleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Get the largest width
        public int getItemMaxWidth() {
            int maxWidth = 0;
            View itemView = null;
            int itemType = 0;
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            // BaseAdapter reports view type 0 for every position, so one view is reused as
            // convertView for every row.
            for (int i = 0; i < getCount(); i++) {
                int positionType = getItemViewType(i);
                if (positionType != itemType) {
                    itemType = positionType;
                    itemView = null;
                }
                itemView = getView(i, itemView, null);
                if (itemView.getLayoutParams() == null) {
                    itemView.setLayoutParams(sLayoutParam);
                }
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
            }
            return maxWidth;
        }

        /**
         * Measures only row 0 at the given width; the caller treats that as the height of every
         * row.
         */
        public int getItemMaxHeight(int width) {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            View itemView = getView(0, null, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            return itemView.getMeasuredHeight();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;

            MenuItemImpl menuItem = getItem(position);
            if (menuItem == null) {
                LogUtils.d(TAG, "MenuAdapter.getView return null, because menuItem is null");
                return null;
            } else {
                if (convertView != null) {
                    itemView = convertView;
                } else {
                    // A null parent leaves the row without layout params, which is why the
                    // measuring code assigns sLayoutParam.
                    itemView = mLayoutInflater.inflate(R.layout.common_list_menu_item_layout, null);
                }

                ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                TextView title = (TextView) itemView.findViewById(R.id.title);
                ImageView flag = (ImageView) itemView.findViewById(R.id.flag);
                if (mShowIcon) {
                    Drawable iconDrawable = menuItem.getIcon();
                    icon.setImageDrawable(iconDrawable);
                    if (iconDrawable != null) {
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                } else {
                    icon.setVisibility(View.GONE);
                }
                CharSequence titleString = menuItem.getTitle();
                title.setText(titleString);
                itemView.setEnabled(menuItem.isEnabled());
                flag.setVisibility(View.GONE);
            }
            return itemView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MenuAdapter ma = (MenuAdapter) getAdapter();
        MenuItemImpl menuItem = ma.getItem(position);

        if (menuItem != null && menuItem.isEnabled()) {
            invokeItem(menuItem);
        } else {
            LogUtils.d(TAG, "ListMenuView.onItemClick() return because menuItem is null or is disabled");
            return;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Turns off child drawing caches before the normal detach handling runs.
        setChildrenDrawingCacheEnabled(false);
        super.onDetachedFromWindow();
    }

    public void setMenuSelectedPosition(int selectedPosition) {
        setSelection(selectedPosition);
    }

    public int getMenuSelectedPosition() {
        return getSelectedItemPosition();
    }

    /**
     * Affects only rows built and dialogs shown afterwards; rows already on screen keep their
     * icons until rebuilt.
     */
    public void setMenuShowIcon(boolean bShow) {
        mShowIcon = bShow;
    }

}
