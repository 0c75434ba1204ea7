package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenlalio.android.health.R;

public class MyLinearLayout extends LinearLayout {
    private Drawable mForeground;
    private Drawable mTitleMaskLeft;
    private Drawable mTitleMaskRight;

    /**
     * Simply constructor to use when creating a view from code.
     * 
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public MyLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * 
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public MyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     * 
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *            will be applied (beyond what is included in the theme). This
     *            may either be an attribute resource, whose value will be
     *            retrieved from the current theme, or an explicit style
     *            resource.
     */
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mTitleMaskLeft = context.getResources().getDrawable(R.drawable.yl_ab_adornment_left);
        mTitleMaskRight = context.getResources().getDrawable(R.drawable.yl_ab_adornment_right);
    }

    public void setForeground(int resid) {
        setForeground(getResources().getDrawable(resid));
    }

    @Override
    public void setForeground(Drawable foreground) {
        mForeground = foreground;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mForeground != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            mForeground.setBounds(0, 0, getWidth(), getHeight());
            if ((scrollX | scrollY) == 0) {
                mForeground.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                mForeground.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }

        super.dispatchDraw(canvas);

        mTitleMaskLeft.setBounds(0, 0, mTitleMaskLeft.getIntrinsicWidth(),
                mTitleMaskLeft.getIntrinsicHeight());
        mTitleMaskLeft.draw(canvas);

        mTitleMaskRight.setBounds(getWidth() - mTitleMaskRight.getIntrinsicWidth(), 0, getWidth(),
                mTitleMaskRight.getIntrinsicHeight());
        mTitleMaskRight.draw(canvas);
    }
}
