/*
 * Lays its non-GONE children in a row, each measured to the pager's own width, and shows one at a
 * time by scrolling horizontally. mCurScreen records the screen in view. snapToScreen clamps the
 * target, starts a Scroller animation toward it and reports the change, and computeScroll applies
 * the animation frame by frame. Touch handling takes horizontal drags beyond the touch slop and
 * moves the content with the finger. On release it picks the neighbouring screen after a fast
 * swipe, or the nearest screen otherwise. Layout realigns to mCurScreen whenever no animation is
 * running.
 */
package com.zenlalio.android.common.ui.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: its visible children are screens side by side, one screen wide;
 * a swipe or snapToScreen moves to another and tells the OnViewChangeListener.
 */
public class ScrollView extends ViewGroup {

    /**
     * Called when the pager moves to another screen.
     */
    public interface OnViewChangeListener {
        /**
         * @param view the screen shown now
         * @param position the screen shown before
         */
        public void OnViewChange(int view, int position);
    }

    /**
     * In pixels per second, matching the 1000 ms unit passed to computeCurrentVelocity. A faster
     * release changes screen whatever the position.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    /**
     * Index among the non-GONE children, kept within 0..getScreenCount()-1 by snapToScreen.
     */
    private int mCurScreen = 0;

    private int mTouchSlop;

    /**
     * X of the previous event, shared by the intercept and touch handlers to measure movement.
     */
    private float mLastMotionX;

    private boolean mIsBeingDragged = false;

    private OnViewChangeListener mOnViewChangeListener;

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    /**
     * @return the number of screens (the children that are not GONE)
     */
    public int getScreenCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each child is given exactly the pager's width; the pager's height is the tallest
        // child's, resolved against the parent's limits.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(childWidthSpec, heightMeasureSpec);
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                // Children sit side by side: with a width of 480 they start at x = 0, 480, 960.
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        if (mScroller.isFinished()) {
            // Skipped during an animation, so a layout pass does not cut the scroll short.
            scrollTo(mCurScreen * getWidth(), 0);
        }
    }

    /**
     * Moves to the screen (kept within the screens there are).
     */
    public void snapToScreen(int whichScreen) {
        // For example, with 3 screens snapToScreen(5) goes to 2; with no screens, max(0, -1) gives
        // 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            // The duration is two milliseconds per pixel, so a 480 px move lasts 960 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        // The listener hears of the change when the animation starts, not when it ends.
        if (whichScreen != mCurScreen) {
            int oldScreen = mCurScreen;
            mCurScreen = whichScreen;
            onScreenChanged(whichScreen, oldScreen);
        }
    }

    /**
     * Tells the listener that the screen changed.
     */
    protected void onScreenChanged(int whichScreen, int oldScreen) {
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.OnViewChange(whichScreen, oldScreen);
        }
    }

    private void snapToDestination() {
        int screenWidth = getWidth();
        // Rounds to the nearest screen: at width 480, scrollX 250 gives (250 + 240) / 480 = 1, and
        // scrollX 200 gives 0.
        snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Schedules another frame, which calls computeScroll again until the Scroller
            // finishes.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch during an animation claims the gesture at once, so the finger can catch
                // the moving pager.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement in either direction counts; vertical movement is not checked here.
                if (Math.abs(mLastMotionX - ev.getX()) > mTouchSlop) {
                    mIsBeingDragged = true;
                    // Resetting the reference point keeps the first scroll step from jumping by
                    // the slop distance.
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            // One tracker per gesture; it is recycled and cleared on UP or CANCEL.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive delta and scrolls toward later screens:
                // from x 300 to x 280 gives scrollBy(20).
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // A positive velocity is a rightward swipe and goes back one screen, for example
                // 900 px/s on screen 2 goes to screen 1.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getScreenCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    // A slow release, or a swipe past either end, settles on the screen nearest
                    // the current scroll position.
                    snapToDestination();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                break;
        }
        // Every event is consumed, so a gesture that reaches here is never passed back to the
        // parent.
        return true;
    }
}
