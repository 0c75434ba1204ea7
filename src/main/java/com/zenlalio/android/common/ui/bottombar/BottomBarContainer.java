package com.zenlalio.android.common.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The panel the bottom bar (bottombar_framework) is inflated into; it reports where it
 * is laid out so that an open popup menu can follow it.
 */
public class BottomBarContainer extends FrameLayout {

    public interface OnPositionChangedListener {
        public void onPositionChanged(int l, int t, int r, int b);
    }

    private OnPositionChangedListener mOnPositionChangedListener;

    public BottomBarContainer(Context context) {
        this(context, null);
    }

    public BottomBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mOnPositionChangedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mOnPositionChangedListener != null) {
            mOnPositionChangedListener.onPositionChanged(l, t, r, b);
        }
    }
}
