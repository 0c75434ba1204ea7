/*
 * Stacks a zero-height header holding a hidden spinner above a subclass-made view, inside a
 * vertical LinearLayout. Touch handling watches for a downward drag while isReadyForPull reports
 * that the top is showing, and the header height then follows the finger. On release the header
 * either closes, or, if it is tall enough, locks at the refresh height, shows the spinner and
 * calls the listener. mRefreshing blocks new pulls until onRefreshComplete resets it.
 * createRefreshableView runs inside this constructor, before the subclass's own constructor body.
 */
package com.zenlalio.android.common.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A view of type T that refreshes when pulled down from its top: a header opens as the
 * finger pulls; let go past the refresh height and the OnRefreshListener is called, and the
 * header stays with a spinner until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    // the header opens by the pulled distance divided by this
    private static final float FRICTION = 2.0f;

    /**
     * Pull height needed to start a refresh, in dip; the constructor converts it to pixels using
     * the screen density.
     */
    private static final int REFRESH_HEIGHT_DIP = 60;

    private T mRefreshableView;

    private FrameLayout mHeader;

    private ProgressBar mProgress;

    /**
     * In pixels; this is both the threshold checked on release and the height the header keeps
     * while refreshing.
     */
    private int mRefreshHeight;

    private int mTouchSlop;

    /**
     * Y of the last ACTION_DOWN; the pull distance is measured from this point.
     */
    private float mInitialMotionY;

    private boolean mIsBeingDragged = false;

    /**
     * True from a release past the threshold until onRefreshComplete. While it is true, neither
     * touch method lets a new pull begin.
     */
    private boolean mRefreshing = false;

    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // For example, at density 1.5 the threshold is 60 * 1.5 = 90 px.
        mRefreshHeight = (int) (REFRESH_HEIGHT_DIP * context.getResources().getDisplayMetrics().density);

        mHeader = new FrameLayout(context);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.INVISIBLE);
        mHeader.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 keeps the header hidden until a pull sets it through setHeaderHeight.
        addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        // Called from the base constructor, so subclass fields are not yet initialized when the
        // override runs.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the view that is pulled.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true if the view shows its top, so that a pull down starts a refresh
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Closes the header once the refresh is done.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mProgress.setVisibility(View.INVISIBLE);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        // Edits the header's existing LayoutParams in place; requestLayout is needed for the new
        // height to take effect.
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                // The drag flag is cleared at the start of each gesture.
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the touch slop is intercepted; upward or small
                // moves stay with the child view. For example, with a 16 px slop, a 20 px move
                // down is taken.
                if (!mRefreshing && isReadyForPull() && event.getY() - mInitialMotionY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
        }
        // Once this returns true, the rest of the gesture is delivered to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                // The gesture is claimed only when a pull could start; otherwise the events are
                // left for other views.
                return !mRefreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && (mIsBeingDragged || isReadyForPull())) {
                    mIsBeingDragged = true;
                    // The header grows at half the finger distance: a finger 150 px below the down
                    // point gives a 75 px header. Upward motion is clamped to 0.
                    setHeaderHeight((int) Math.max(0, (event.getY() - mInitialMotionY) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // For example, with a 120 px threshold, a release at 130 px starts a refresh
                    // and a release at 100 px closes the header.
                    if (mHeader.getLayoutParams().height >= mRefreshHeight) {
                        mRefreshing = true;
                        mProgress.setVisibility(View.VISIBLE);
                        setHeaderHeight(mRefreshHeight);
                        if (mOnRefreshListener != null) {
                            // The header and spinner are already set before the listener runs, so
                            // it may call onRefreshComplete right away.
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
