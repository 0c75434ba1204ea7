/*
 * Holds the state of one menu entry for a MenuBuilder and carries out its action when chosen.
 * Setters store values and return the item so calls can be chained, while the resource-id
 * overloads resolve text, drawables and inflated views through the owning menu's Context. invoke()
 * tries the item's own click listener, then the menu's dispatch, then the intent, and stops at the
 * first that reports handling. A SubMenuBuilder is attached through setSubMenu, and
 * requiresActionButton reads the show-as-action flags. Expanding action views is not supported:
 * those calls report false and the expand listener is not kept.
 */
package com.zenlalio.android.common.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An item of a MenuBuilder.
 */
public final class MenuItemImpl implements MenuItem {

    /**
     * The owning menu. It supplies the Context for every resource lookup here and receives
     * dispatchMenuItemSelected during invoke().
     */
    private MenuBuilder mMenu;

    /**
     * Group, id and order are fixed when the item is built; no setter changes them.
     */
    private final int mGroup;

    private final int mId;

    private final int mOrder;

    private CharSequence mTitle;

    /**
     * Optional short title. getTitleCondensed falls back to mTitle while this is null.
     */
    private CharSequence mTitleCondensed;

    private Drawable mIcon;

    private Intent mIntent;

    private char mShortcutNumericChar;

    private char mShortcutAlphabeticChar;

    private boolean mCheckable;

    private boolean mChecked;

    /**
     * Items start visible and enabled, while the checkable and checked flags start false.
     */
    private boolean mVisible = true;

    private boolean mEnabled = true;

    /**
     * Null until setSubMenu attaches one; hasSubMenu reports exactly whether it is set.
     */
    private SubMenuBuilder mSubMenu;

    private MenuItem.OnMenuItemClickListener mClickListener;

    /**
     * Bit flags made from MenuItem's SHOW_AS_ACTION_* constants.
     */
    private int mShowAsAction = SHOW_AS_ACTION_NEVER;

    private View mActionView;

    private ActionProvider mActionProvider;

    /**
     * Package-private, so items can only be built by code in this package, such as the menu that
     * owns them.
     */
    MenuItemImpl(MenuBuilder menu, int group, int id, int order, CharSequence title) {
        mMenu = menu;
        mGroup = group;
        mId = id;
        mOrder = order;
        mTitle = title;
    }

    /**
     * Runs the item's action: its click listener, else the menu's callback, else its intent.
     *
     * @return true if something handled the item
     */
    public boolean invoke() {
        // A listener that returns false does not end the chain; the menu still gets its turn next.
        if (mClickListener != null && mClickListener.onMenuItemClick(this)) {
            return true;
        }
        // For an item of a SubMenuBuilder, this call also falls through to the parent menu's
        // dispatch.
        if (mMenu.dispatchMenuItemSelected(this)) {
            return true;
        }
        if (mIntent != null) {
            try {
                // If no activity can handle the intent, the exception is caught and the item
                // reports not handled instead of throwing.
                mMenu.getContext().startActivity(mIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @return true if the item is always shown as an action button (a bottom bar slot)
     */
    public boolean requiresActionButton() {
        // Masking keeps other flags from affecting the test: ALWAYS|WITH_TEXT is 2|4 = 6, and 6 &
        // 2 == 2 gives true, while IF_ROOM alone (1) & 2 == 0 gives false.
        return (mShowAsAction & SHOW_AS_ACTION_ALWAYS) == SHOW_AS_ACTION_ALWAYS;
    }

    void setSubMenu(SubMenuBuilder subMenu) {
        mSubMenu = subMenu;
    }

    /**
     * The title: UIHelper.showSetGoal tells the items apart by it.
     */
    @Override
    public String toString() {
        // With no title this returns null rather than the default object text.
        return mTitle != null ? mTitle.toString() : null;
    }

    @Override
    public int getItemId() {
        return mId;
    }

    @Override
    public int getGroupId() {
        return mGroup;
    }

    @Override
    public int getOrder() {
        return mOrder;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // getText keeps any styling in the resource, since the title is stored as a CharSequence.
        return setTitle(mMenu.getContext().getText(title));
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        mTitleCondensed = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // For example, with the title "Settings" and no condensed title set, this returns
        // "Settings".
        return mTitleCondensed != null ? mTitleCondensed : mTitle;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // An id of 0 clears the icon instead of being looked up as a resource.
        return setIcon(iconRes != 0 ? mMenu.getContext().getResources().getDrawable(iconRes) : null);
    }

    @Override
    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        mShortcutNumericChar = numericChar;
        mShortcutAlphabeticChar = alphaChar;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        mShortcutNumericChar = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return mShortcutNumericChar;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        mShortcutAlphabeticChar = alphaChar;
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return mShortcutAlphabeticChar;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        mCheckable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return mCheckable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        mChecked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean hasSubMenu() {
        return mSubMenu != null;
    }

    @Override
    public SubMenu getSubMenu() {
        return mSubMenu;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        mClickListener = menuItemClickListener;
        return this;
    }

    /**
     * Items of these menus are never items of a context menu.
     */
    @Override
    public ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // Replaces the whole flag set; earlier flags are not combined with the new ones.
        mShowAsAction = actionEnum;
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        mActionView = view;
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        LayoutInflater inflater = LayoutInflater.from(mMenu.getContext());
        // The throwaway LinearLayout parent lets the inflater apply the layout root's layout
        // params, while attachToRoot false leaves the view unattached.
        return setActionView(inflater.inflate(resId, new LinearLayout(mMenu.getContext()), false));
    }

    @Override
    public View getActionView() {
        return mActionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        mActionProvider = actionProvider;
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return mActionProvider;
    }

    /**
     * The action views here (bottom bar slots) do not collapse.
     */
    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        // The listener is not stored, because the item never expands or collapses.
        return this;
    }
}
