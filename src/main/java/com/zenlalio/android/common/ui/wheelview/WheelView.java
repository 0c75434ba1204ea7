/*
 * Draws a column of adapter item views around mCurrentItem, with the current item centred and
 * extra rows above and below so partly shown items can scroll in. mScrollingOffset holds the pixel
 * shift from rest. doScroll adds finger or fling motion to it, turns each whole item height
 * crossed into a change of current item, and keeps the remainder. A GestureDetector feeds drags to
 * doScroll and starts Scroller flings that computeScroll plays back, and justify then snaps the
 * leftover offset to the nearest item. The adapter is told the current item on each change, and
 * its data notifications trigger a redraw. Touch and drawing do nothing until onMeasure has found
 * the item height.
 */
package com.zenlalio.android.common.ui.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view: shows the items of a WheelViewAdapter around the current item, which
 * is in the middle; dragging or flinging turns the wheel (round, if cyclic) and it stops on
 * an item.
 */
public class WheelView extends View {

    /** Count of visible items */
    private static final int DEF_VISIBLE_ITEMS = 5;

    /**
     * Null until setViewAdapter is called; the public entry points check for it first.
     */
    private WheelViewAdapter mViewAdapter;

    private int mCurrentItem = 0;

    private boolean mIsCyclic = false;

    private int mVisibleItems = DEF_VISIBLE_ITEMS;

    /**
     * Height of one item view, set in onMeasure. While it is 0, drawing and touch do nothing,
     * which also keeps doScroll from dividing by it.
     */
    private int mItemHeight = 0;

    // how far the items are moved down from their places while the wheel turns
    private int mScrollingOffset = 0;

    // the parent the item views are made for, and the item view of each row
    // (the visible rows and one more above and below)
    private LinearLayout mItemsLayout;
    /**
     * Rebuilt in setViewAdapter, so a view from the old adapter is never passed to the new one as
     * a convertView.
     */
    private View[] mRowViews = new View[DEF_VISIBLE_ITEMS + 2];

    private GestureDetector mGestureDetector;

    private Scroller mScroller;

    /**
     * Scroller y from the previous frame. It is reset to 0 with each fling because the fling
     * starts at y 0.
     */
    private int mLastScrollY;

    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only redraws; the measured size is not recomputed here.
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = new LinearLayout(context);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling so the finger takes over.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old y minus the new y, so it is negated: a 12 px drag down
                // gives doScroll(12).
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The vertical bounds are effectively unlimited; the ends of a non-cyclic wheel
                // are enforced in doScroll instead.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        mViewAdapter.registerDataSetObserver(mDataObserver);
        // Lets the new adapter mark the item the wheel already shows.
        mViewAdapter.setCurrentItem(mCurrentItem);
        mRowViews = new View[mVisibleItems + 2];
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Sets the current item; out of range it wraps round on a cyclic wheel and is ignored
     * on another.
     */
    public void setCurrentItem(int index) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!mIsCyclic) {
                return;
            }
            // Wraps into range even for large negative values: with count 10, index -3 gives (-3 +
            // 10) % 10 = 7, and index 12 gives 2.
            index = (index % count + count) % count;
        }
        // Setting the same index does nothing, so listeners only hear of real changes.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            mViewAdapter.setCurrentItem(index);
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    private View getItemView(int row, int index) {
        // Callers check that the count is above zero first, since the cyclic wrap divides by it.
        // On a non-cyclic wheel, rows past either end get null and are left blank.
        int count = mViewAdapter.getItemsCount();
        if (mIsCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        // The row's previous view is passed as the convertView and the result is stored back, so
        // each row reuses its own view.
        View view = mViewAdapter.getItem(index, mRowViews[row], mItemsLayout);
        mRowViews[row] = view;
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemWidth = 0;
        if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
            // Row half + 1 is where onDraw puts the current item: row 3 with 5 visible items.
            View item = getItemView(mVisibleItems / 2 + 1, mCurrentItem);
            // The item may use up to the available width; an UNSPECIFIED width is passed through
            // unchanged.
            int itemWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? widthMeasureSpec
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
            item.measure(itemWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemWidth = item.getMeasuredWidth();
            mItemHeight = item.getMeasuredHeight();
        }
        // Asks for the height of the visible items, for example 40 px items × 5 = 200 px.
        setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0 || mItemHeight == 0) {
            return;
        }
        int half = mVisibleItems / 2;
        // Places row half + 1 in the centre. For example, with height 200, item 40 and half 2:
        // (200 - 40) / 2 - 3 × 40 = -40, so row 3 is drawn at -40 + 120 = 80, the middle slot, and
        // then shifted by the scrolling offset.
        int top = (getHeight() - mItemHeight) / 2 - (half + 1) * mItemHeight + mScrollingOffset;
        for (int row = 0; row < mRowViews.length; row++) {
            View view = getItemView(row, mCurrentItem - half - 1 + row);
            if (view != null) {
                // The item views are never attached as children, so each is measured and laid out
                // at the wheel's width and the item height before drawing.
                view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, getWidth(), mItemHeight);
                canvas.save();
                canvas.translate(0, top + row * mItemHeight);
                view.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mViewAdapter == null || mItemHeight == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops parent scroll containers from taking over a vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A release the detector does not consume, such as the end of a slow drag, snaps at once.
        // After a fling, computeScroll snaps when the Scroller stops.
        if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Only the change since the last frame is applied, because doScroll accumulates.
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                justify();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Turns the wheel by delta pixels (down is positive): each whole item passed moves the
     * current item; a wheel that is not cyclic stops at its ends.
     */
    private void doScroll(int delta) {
        int count = mViewAdapter.getItemsCount();
        mScrollingOffset += delta;
        // Integer division truncates toward zero. With item 40, an offset of 95 gives passed 2 and
        // a remainder of 15, while -50 gives passed -1 and a remainder of -10. A positive offset
        // moves toward earlier items.
        int passed = mScrollingOffset / mItemHeight;
        int pos = mCurrentItem - passed;
        int offset = mScrollingOffset - passed * mItemHeight;
        if (!mIsCyclic) {
            // At or beyond the ends of a non-cyclic wheel, pos is clamped. An offset pulling
            // further past the end is dropped and any fling is stopped: at item 0 with an offset
            // of 15, the offset becomes 0.
            if (pos <= 0 || pos >= count - 1) {
                pos = Math.max(0, Math.min(pos, count - 1));
                if ((pos == 0 && offset >= 0) || (pos == count - 1 && offset <= 0)) {
                    offset = 0;
                    mScroller.forceFinished(true);
                }
            }
        }
        mScrollingOffset = offset;
        // With a clamped pos this never goes out of range; on a cyclic wheel setCurrentItem wraps
        // it.
        setCurrentItem(pos);
        invalidate();
    }

    /**
     * Stops the wheel on the nearest item.
     */
    private void justify() {
        // Snaps to the nearer side: with item 40, an offset of 25 (over 20) scrolls 15 more and
        // reaches the next item. An offset of 10 resets to 0, and -25 scrolls -15 to the item in
        // the other direction.
        if (mScrollingOffset > mItemHeight / 2) {
            doScroll(mItemHeight - mScrollingOffset);
        } else if (mScrollingOffset < -mItemHeight / 2) {
            doScroll(-mItemHeight - mScrollingOffset);
        } else {
            mScrollingOffset = 0;
            invalidate();
        }
    }
}
