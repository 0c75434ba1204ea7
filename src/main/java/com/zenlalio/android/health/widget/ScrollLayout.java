package com.zenlalio.android.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenlalio.android.common.ui.viewflow.ScrollView;

/**
 * The paged layout of the step screens: the pager of the UI library, whose swiping can be
 * switched off and whose listener is told only the screen shown now.
 */
public class ScrollLayout extends ScrollView {

    public interface OnViewChangeListener {
        public void OnViewChange(int view);
    }

    private boolean mIsScroll = true;

    private OnViewChangeListener mOnViewChangeListener;

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isScroll false: only snapToScreen changes the screen, not a swipe
     */
    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    @Override
    protected void onScreenChanged(int whichScreen, int oldScreen) {
        super.onScreenChanged(whichScreen, oldScreen);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.OnViewChange(whichScreen);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsScroll && super.onTouchEvent(event);
    }
}
