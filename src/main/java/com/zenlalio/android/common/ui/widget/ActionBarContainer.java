/*
 * Frame container that draws no background of its own and paints two adornment drawables over its
 * children, one pinned to the top-left corner and one to the top-right corner, each at its
 * intrinsic size. A single Rect is reused for both bounds on every draw.
 */
package com.zenlalio.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenlalio.android.health.R;

public class ActionBarContainer extends FrameLayout {

    private Rect mRect = new Rect();
    
    private Drawable mMaskDrawableLeft = null;
    private Drawable mMaskDrawableRight = null;

    public ActionBarContainer(Context context) {
        this(context, null);
    }

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container's own background is cleared, so only children and the two masks are
        // visible.
        setBackgroundDrawable(null);
        mMaskDrawableLeft = context.getResources().getDrawable(R.drawable.yl_ab_adornment_left);
        mMaskDrawableRight = context.getResources().getDrawable(R.drawable.yl_ab_adornment_right);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void dispatchDraw(Canvas c) {
        // Children draw first, so both masks are painted on top of them.
        super.dispatchDraw(c);
        
        // left
        mRect.left = 0;
        mRect.right = mMaskDrawableLeft.getIntrinsicWidth();
        mRect.top = 0;
        mRect.bottom = mMaskDrawableLeft.getIntrinsicHeight();
        mMaskDrawableLeft.setBounds(mRect);
        mMaskDrawableLeft.draw(c);
        
        // right
        mRect.right = this.getWidth();
        mRect.left = mRect.right - mMaskDrawableRight.getIntrinsicWidth();
        mRect.top = 0;
        mRect.bottom = mMaskDrawableRight.getIntrinsicHeight();
        mMaskDrawableRight.setBounds(mRect);
        mMaskDrawableRight.draw(c);
    }

}
