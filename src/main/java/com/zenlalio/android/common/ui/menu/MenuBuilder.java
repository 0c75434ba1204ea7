/*
 * Keeps a flat list of items sorted by their order value, with sub menus attached to single items
 * through SubMenuBuilder. Group operations change every item in this list with a given group id.
 * findItem and performIdentifierAction also search sub menus, depth first. The one Callback set
 * here is reached through dispatchMenuItemSelected, which returns false when none is set.
 */
package com.zenlalio.android.common.ui.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * A Menu of MenuItemImpl items, shown by NavigationBar, BottomBarBuilder and PopupMenu.
 */
public class MenuBuilder implements Menu {

    /**
     * Called when an item of the menu (or of one of its sub menus) is selected.
     */
    public interface Callback {
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);
    }

    /**
     * Resolves the titles of the titleRes variants.
     */
    private Context mContext;

    private ArrayList<MenuItemImpl> mItems = new ArrayList<MenuItemImpl>();

    private Callback mCallback;

    public MenuBuilder(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Package-private, so only classes in this package can report a selection.
     */
    boolean dispatchMenuItemSelected(MenuItemImpl item) {
        return mCallback != null && mCallback.onMenuItemSelected(this, item);
    }

    /**
     * MenuUtils looks this method up by reflection on MenuBuilder itself: keep it here.
     */
    public ArrayList<MenuItemImpl> getVisibleItems() {
        // Builds a new list on each call, so callers can change it without touching the menu.
        ArrayList<MenuItemImpl> visibleItems = new ArrayList<MenuItemImpl>();
        for (MenuItemImpl item : mItems) {
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    public void clearAll() {
        clear();
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Menu.NONE is 0, so items added this way get group, id and order 0 and sort before any
        // item with a positive order.
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, mContext.getText(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, mContext.getText(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, groupId, itemId, order, title);
        // keep the items sorted by order, equal orders in the order they were added
        int index = mItems.size();
        // Walks back from the end, past larger orders only: with orders [0, 2, 5], adding a 2
        // stops at index 2 and gives [0, 2, new 2, 5].
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(NONE, NONE, NONE, title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(NONE, NONE, NONE, mContext.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, mContext.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        // The four-argument add here returns a MenuItemImpl, so the cast holds, and the item keeps
        // its place in the sort.
        MenuItemImpl item = (MenuItemImpl) add(groupId, itemId, order, title);
        SubMenuBuilder subMenu = new SubMenuBuilder(mContext, this, item);
        // Linking the item lets findItem reach the new sub menu.
        item.setSubMenu(subMenu);
        return subMenu;
    }

    /**
     * These menus hold only the items the screens add, no activities of other apps.
     */
    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        // Only the first item with this id is removed.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == id) {
                mItems.remove(i);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        // Walking backward keeps removals from shifting items not yet checked.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) {
                mItems.remove(i);
            }
        }
    }

    @Override
    public void clear() {
        mItems.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemImpl item : mItems) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        // Only top-level items count; items inside sub menus are not checked.
        for (MenuItemImpl item : mItems) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        // Returns the first match in sort order; when an item's own id differs, its sub menu is
        // searched before moving on.
        for (MenuItemImpl item : mItems) {
            if (item.getItemId() == id) {
                return item;
            } else if (item.hasSubMenu()) {
                MenuItem subItem = item.getSubMenu().findItem(id);
                if (subItem != null) {
                    return subItem;
                }
            }
        }
        return null;
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // Indexes into the sorted list; an index out of range throws IndexOutOfBoundsException.
        return mItems.get(index);
    }

    /**
     * The popups that show this menu close themselves; nothing is open here.
     */
    @Override
    public void close() {
    }

    /**
     * These menus have no shortcut keys.
     */
    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        // No key is a shortcut, matching performShortcut.
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // findItem also reaches items in sub menus, so their ids work here too.
        MenuItem item = findItem(id);
        // A missing or disabled item returns false without being invoked.
        return item != null && item.isEnabled() && ((MenuItemImpl) item).invoke();
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
