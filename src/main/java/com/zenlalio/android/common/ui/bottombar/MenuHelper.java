package com.zenlalio.android.common.ui.bottombar;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.ScreenUtils;

public final class MenuHelper {

    public static enum Orientation {
        Center, Down, Up
    }

    public enum ArrowOrientation {
        Center_Down, Center_Up, Left_Down, Left_Up, None, None_Center, None_Down, None_Up, Right_Down, Right_Up
    }

    private static final int VPADDING = 4;

    static int[] mTempValues = new int[4];

    private MenuHelper() {
    }

    /**
     * Computes the popup menu position and size relative to the anchor.
     *
     * @param menuWidth
     * @param menuHeight
     * @param anchor
     * @param orientation
     * @return {x, y, width, height}
     */
    public static int[] getPopupMenuXYPos(int menuWidth, int menuHeight, View anchor, Orientation orientation) {
        mTempValues[0] = 0;
        mTempValues[1] = 0;
        mTempValues[2] = menuWidth;
        mTempValues[3] = menuHeight;
        if (anchor == null) {
            return mTempValues;
        }

        final Context mContext = anchor.getContext();

        final int statusheight = VPADDING + ScreenUtils.getStatusBarHeight(); // get
        // status
        // bar
        // height

        final int mMaxWndWidth = ScreenUtils.getScreen((Activity) mContext).widthPixels;
        final int mMaxWndHeight = ScreenUtils.getScreen((Activity) mContext).heightPixels - statusheight;
        final int mHorizontalPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.popup_menu_horizontal_padding);
        anchor.getLocationInWindow(mTempValues);

        if (mTempValues[0] < mHorizontalPadding) {
            mTempValues[0] = mHorizontalPadding;
        }

        if (mTempValues[0] + menuWidth > mMaxWndWidth) {
            // move left by the value which is greater than the screen width
            mTempValues[0] = mMaxWndWidth - menuWidth - mHorizontalPadding;
            if (mTempValues[0] < mHorizontalPadding) {
                mTempValues[0] = mHorizontalPadding;
                mTempValues[2] = mMaxWndWidth - mHorizontalPadding * 2;
            }
        }

        if (orientation == Orientation.Down) {
            int y = mTempValues[1] + anchor.getHeight();
            if (y + menuHeight > mMaxWndHeight) {
                // the popup list bottom is greater than the screen bottom
                mTempValues[3] = mMaxWndHeight - y;
            }
            mTempValues[1] = y;
        } else if (orientation == Orientation.Up) {
            int y = mTempValues[1] - menuHeight;
            if (y < statusheight) {
                y = statusheight;
                mTempValues[3] = mTempValues[1] - statusheight;
            }
            mTempValues[1] = y;
        }

        return mTempValues;
    }

    /**
     * Computes the popup menu position and size; a center arrow centers the
     * menu horizontally on the anchor.
     *
     * @param menuWidth
     * @param menuHeight
     * @param anchor
     * @param orientation
     * @param arrowOrientation
     * @return {x, y, width, height}
     */
    public static int[] getPopupMenuXYPos(int menuWidth, int menuHeight, View anchor, Orientation orientation,
            ArrowOrientation arrowOrientation) {
        mTempValues[0] = 0;
        mTempValues[1] = 0;
        mTempValues[2] = menuWidth;
        mTempValues[3] = menuHeight;
        if (anchor == null) {
            return mTempValues;
        }

        boolean isCenterArrow = false;
        switch (arrowOrientation) {

            case Center_Down:
            case Center_Up:
                isCenterArrow = true;
                break;
            default:
                break;

        }

        final Context mContext = anchor.getContext();

        final int statusheight = VPADDING + ScreenUtils.getStatusBarHeight(); // get
        // status
        // bar
        // height

        final int mMaxWndWidth = ScreenUtils.getScreen((Activity) mContext).widthPixels;
        final int mMaxWndHeight = ScreenUtils.getScreen((Activity) mContext).heightPixels - statusheight;
        final int mHorizontalPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.popup_menu_horizontal_padding);
        anchor.getLocationInWindow(mTempValues);

        if (mTempValues[0] < mHorizontalPadding) {
            mTempValues[0] = mHorizontalPadding;
        }

        if (isCenterArrow) { // center the menu on the anchor
            int width = anchor.getWidth();
            mTempValues[0] += width / 2;
            mTempValues[0] -= menuWidth / 2;
            if (mTempValues[0] < mHorizontalPadding) {
                mTempValues[0] = mHorizontalPadding;
            }

            if (mTempValues[0] + menuWidth + mHorizontalPadding > mMaxWndWidth) {
                // shrink the menu on both sides so it stays centered
                int offset = mTempValues[0] + menuWidth + mHorizontalPadding - mMaxWndWidth;
                mTempValues[2] = menuWidth - offset * 2;
                mTempValues[0] += offset;
            }
        } else {
            if (mTempValues[0] + menuWidth > mMaxWndWidth) {
                // move left by the value which is greater than the screen width
                mTempValues[0] = mMaxWndWidth - menuWidth - mHorizontalPadding;
                if (mTempValues[0] < mHorizontalPadding) {
                    mTempValues[0] = mHorizontalPadding;
                    mTempValues[2] = mMaxWndWidth - mHorizontalPadding * 2;
                }
            }
        }

        if (orientation == Orientation.Down) {
            int y = mTempValues[1] + anchor.getHeight();
            if (y + menuHeight > mMaxWndHeight) {
                // the popup list bottom is greater than the screen bottom
                mTempValues[3] = mMaxWndHeight - y;
            }
            mTempValues[1] = y;
        } else if (orientation == Orientation.Up) {
            int y = mTempValues[1] - menuHeight;
            if (y < statusheight) {
                y = statusheight;
                mTempValues[3] = mTempValues[1] - statusheight;
            }
            mTempValues[1] = y;
        }

        return mTempValues;
    }
}
