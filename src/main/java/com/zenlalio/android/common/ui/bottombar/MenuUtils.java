/*
 * Reflectively calls a non-public getVisibleItems method to read a menu's visible items, returning
 * null when any step fails.
 */
package com.zenlalio.android.common.ui.bottombar;

import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.menu.MenuItemImpl;
import com.zenlalio.android.common.ui.menu.SubMenuBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MenuUtils {

    private MenuUtils() {
    }

    public static ArrayList<MenuItemImpl> getMenuVisibleItems(MenuBuilder menu) {
        ArrayList<MenuItemImpl> result = null;
        try {
            // getDeclaredMethod searches only the runtime class itself, so a subclass that does
            // not redeclare the method throws here and the result stays null.
            Method method = menu.getClass().getDeclaredMethod("getVisibleItems");
            method.setAccessible(true);
            result = (ArrayList<MenuItemImpl>) method.invoke(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ArrayList<MenuItemImpl> getSubMenuVisibleItems(SubMenuBuilder submenu) {
        ArrayList<MenuItemImpl> result = null;
        try {
            // The lookup starts one level up, at the direct superclass of the submenu's runtime
            // class, so the method must be declared there or null is returned.
            Method method = submenu.getClass().getSuperclass().getDeclaredMethod("getVisibleItems");
            method.setAccessible(true);
            result = (ArrayList<MenuItemImpl>) method.invoke(submenu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
