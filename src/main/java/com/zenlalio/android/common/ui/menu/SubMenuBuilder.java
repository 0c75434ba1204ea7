/*
 * A MenuBuilder that belongs to one item of a parent menu. Header setters do nothing and return
 * this, and icon setters are forwarded to the owning item. A selected item is offered first to
 * this menu's own dispatch and then to the parent's.
 */
package com.zenlalio.android.common.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * The sub menu of a MenuBuilder item; its items report to the parent menu's callback.
 */
public class SubMenuBuilder extends MenuBuilder implements SubMenu {

    private MenuBuilder mParentMenu;

    private MenuItemImpl mItem;

    public SubMenuBuilder(Context context, MenuBuilder parentMenu, MenuItemImpl item) {
        super(context);
        mParentMenu = parentMenu;
        mItem = item;
    }

    @Override
    boolean dispatchMenuItemSelected(MenuItemImpl item) {
        // Short-circuit order: the parent is asked only when this menu's own dispatch returns
        // false.
        return super.dispatchMenuItemSelected(item) || mParentMenu.dispatchMenuItemSelected(item);
    }

    /**
     * The popups show a sub menu without a header.
     */
    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        return this;
    }

    @Override
    public void clearHeader() {
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        // The icon is shown on the parent's item, since the sub menu keeps no header.
        mItem.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        mItem.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        return mItem;
    }
}
