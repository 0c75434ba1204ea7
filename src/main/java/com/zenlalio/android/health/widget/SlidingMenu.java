/*
 * Slides a menu and a content view side by side by scrolling this group horizontally. The menu is
 * laid out from x 0 to the menu width and the content to its right, so a scroll of the menu width
 * shows only the content (closed) and a scroll of 0 shows the menu with the content's first
 * mContentOffset pixels at the right (open). open, close and toggle set mIsOpen and start the
 * Scroller, and computeScroll then steps scrollX each frame until it ends. While open, touches at
 * or beyond the menu width are taken from the children, and lifting the finger closes the menu.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zenlalio.android.health.R;

/**
 * A menu view beside a content view: closed, the content fills the layout; open, the
 * content slides right and the menu shows on the left, the content still seen at the
 * edge (a tap there closes the menu).
 */
public class SlidingMenu extends ViewGroup {

    private static final int SLIDE_DURATION = 300;

    private View mMenu;
    private View mContent;
    private Scroller mScroller;
    /**
     * Width in px of the content strip that stays visible while open; the menu gets the rest of
     * the width.
     */
    private int mContentOffset;
    private boolean mIsOpen = false;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mContentOffset = getResources().getDimensionPixelSize(R.dimen.sliding_menu_offset);
    }

    public void setMenu(View menu) {
        removeView(mMenu);
        mMenu = menu;
        addView(menu);
    }

    public void setContent(View content) {
        removeView(mContent);
        mContent = content;
        addView(content);
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void open() {
        slideTo(true);
    }

    public void close() {
        slideTo(false);
    }

    public void toggle() {
        slideTo(!mIsOpen);
    }

    private int getMenuWidth() {
        // Clamped at 0 so that a view narrower than the offset, e.g. width 200 with offset 300,
        // gives a menu 0 wide instead of a negative width.
        return Math.max(getWidth() - mContentOffset, 0);
    }

    private void slideTo(boolean open) {
        mIsOpen = open;
        // With width 1080 and offset 200 the menu is 880 wide: opening scrolls to 0 and closing to
        // 880. Starting from the current scrollX lets a slide that is reversed mid-way continue
        // from where it is.
        int x = open ? 0 : getMenuWidth();
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SLIDE_DURATION);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mContentOffset, 0),
                    MeasureSpec.EXACTLY), heightSpec);
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int menuWidth = getMenuWidth();
        if (mMenu != null) {
            mMenu.layout(0, 0, menuWidth, b - t);
        }
        if (mContent != null) {
            mContent.layout(menuWidth, 0, menuWidth + r - l, b - t);
        }
        // The open or closed position depends on the width, so a running slide is stopped and the
        // scroll jumps straight to the position for the new layout.
        if (changed) {
            mScroller.forceFinished(true);
            scrollTo(mIsOpen ? 0 : menuWidth, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Asks for another frame so that computeScroll runs again until the Scroller reports
            // that it has finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // open: touches on the content's edge close the menu
        return mIsOpen && ev.getX() >= getMenuWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While closed, touches are not consumed and go on to the parent.
        if (!mIsOpen) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            close();
        }
        // Consuming the down keeps the rest of the gesture here, so the menu closes once, on the
        // up.
        return true;
    }
}
