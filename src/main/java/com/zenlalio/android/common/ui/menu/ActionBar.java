package com.zenlalio.android.common.ui.menu;

/**
 * The title bar of a screen (NavigationBar shows it).
 */
public interface ActionBar {

    /**
     * Callback invoked when the up part of the bar is clicked.
     */
    public interface OnUpCallback {
        public void onClick();
    }
}
