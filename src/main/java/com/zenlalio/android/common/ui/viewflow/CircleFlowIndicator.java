package com.zenlalio.android.common.ui.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowIndicator that draws a circle for each screen of its ViewFlow and a filled one
 * that follows the scrolling.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private static final int ACTIVE_COLOR = 0xFFFFFFFF;

    private static final int INACTIVE_COLOR = 0x44FFFFFF;

    private float mRadius;

    private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewFlow mViewFlow;

    private int mCurrentScroll = 0;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
        mPaintActive.setColor(ACTIVE_COLOR);
        mPaintInactive.setColor(INACTIVE_COLOR);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        mCurrentScroll = h;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        invalidate();
    }

    private int getCount() {
        return mViewFlow != null ? mViewFlow.getScreenCount() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float step = 4 * mRadius;
        float left = getPaddingLeft() + mRadius;
        float top = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, top, mRadius, mPaintInactive);
        }
        if (count > 0 && mViewFlow.getWidth() > 0) {
            float offset = mCurrentScroll * step / mViewFlow.getWidth();
            canvas.drawCircle(left + offset, top, mRadius, mPaintActive);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, count * 4 - 2) * mRadius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
