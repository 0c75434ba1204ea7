package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.ShareUtils;

/**
 * Draws the histogram image at the bottom left and a dashed marker at the right of it, placed at
 * the current level. Two right-aligned text lines end at the marker's end, and the mood image sits
 * beyond it.
 */
public class HistogramView extends View {
    private Context mContext;
    private Resources mResources;
    private Drawable mMood;
    private Drawable mHistogramImage;
    private int mMoodImageWidth;
    private int mMoodImageHeight;
    private int mLevel = -1;
    private int mLevelCnt;
    private Paint mResultPaint;
    private String mResultText;
    private Paint mTestTypePaint;
    private String mTestTypeText;
    private int mResultTextWidth = 0;
    private int mResultTextHeight = 0;
    private int mTypeTextWidth = 0;
    private int mTypeTextHeight = 0;
    private int mHistogramWidth = 0;
    private int mHistogramHeight = 0;
    private int mDashLineWidth = 0;
    private Paint mDashLinePaint;
    private int mDashLineLeftMargin = 0;
    private int mTextMargin = 0;
    private Rect mTempRect = new Rect();
    private Path mTempPath = new Path();

    /**
     * Simply constructor to use when creating a view from code.
     * 
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public HistogramView(Context context) {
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
    public HistogramView(Context context, AttributeSet attrs) {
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
    public HistogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        init();
    }

    private void init() {
        mResources = mContext.getResources();

        mResultPaint = new Paint();
        mResultPaint.setAntiAlias(true);
        mResultPaint.setTextAlign(Paint.Align.RIGHT);
        mResultPaint.setColor(Color.parseColor("#FFFFFFFF"));
        final float tsize = mResources.getDimension(R.dimen.result_text_size);
        mResultPaint.setTextSize(tsize);

        mTestTypePaint = new Paint();
        mTestTypePaint.setAntiAlias(true);
        mTestTypePaint.setTextAlign(Paint.Align.RIGHT);
        mTestTypePaint.setColor(Color.parseColor("#FFFFFFFF"));
        final float dsize = mResources.getDimension(R.dimen.type_text_size);
        mTestTypePaint.setTextSize(dsize);

        mDashLinePaint = new Paint();
        mDashLinePaint.setAntiAlias(true);
        mDashLinePaint.setStyle(Paint.Style.STROKE);
        mDashLinePaint.setColor(Color.parseColor("#FFFFFFFF"));
        // Dashes are 8 px on and 8 px off, with phase 1, and the stroke is 2 px wide.
        PathEffect effects = new DashPathEffect(new float[] {
                8, 8, 8, 8
        }, 1);
        mDashLinePaint.setPathEffect(effects);
        mDashLinePaint.setStrokeWidth(2);

        mDashLineWidth = mResources.getDimensionPixelOffset(R.dimen.dash_line_width);
        mDashLineLeftMargin = mResources.getDimensionPixelOffset(R.dimen.dash_line_left_margin);
        mTextMargin = mResources.getDimensionPixelOffset(R.dimen.text_space_vertical);
    }

    public void setLevel(int level, int levelCnt) {
        // The level must lie in [0, levelCnt). Otherwise the call is ignored and the previous
        // level remains.
        if ((level >= levelCnt) || (level < 0) || levelCnt <= 0) {
            return;
        }

        mLevel = level;
        mLevelCnt = levelCnt;

        invalidate();
    }

    public void setResultText(String text) {
        // Repeating the same text skips measuring it again and the relayout.
        if (text == null || (text.equals(mResultText))) {
            return;
        }

        mResultText = text;
        Rect rect = new Rect();
        // The tight glyph bounds are used as line heights when the text is stacked in onDraw.
        mResultPaint.getTextBounds(mResultText, 0, mResultText.length(), rect);
        mResultTextWidth = rect.width();
        mResultTextHeight = rect.height();

        requestLayout();
    }

    public void setResultText(int resid) {
        final String text = mContext.getResources().getString(resid);
        setResultText(text);
    }

    public void setTestType(String text) {
        if (text == null || (text.equals(mTestTypeText))) {
            return;
        }

        mTestTypeText = text;
        Rect rect = new Rect();
        mTestTypePaint.getTextBounds(mTestTypeText, 0, mTestTypeText.length(), rect);
        mTypeTextWidth = rect.width();
        mTypeTextHeight = rect.height();

        requestLayout();
    }

    public void setTestType(int resid) {
        final String text = mContext.getResources().getString(resid);
        setTestType(text);
    }

    public void setMood(int id) {
        Drawable mood = mContext.getResources().getDrawable(id);
        setMood(mood);
    }

    public void setMood(Drawable mood) {
        // The comparison is by identity, so only a different Drawable instance updates the view.
        if (mood == null || (mood == mMood)) {
            return;
        }

        mMood = mood;
        mMoodImageWidth = mMood.getIntrinsicWidth();
        mMoodImageHeight = mMood.getIntrinsicHeight();

        invalidate();
    }

    public void setHistogramImage(int id) {
        Drawable image = mContext.getResources().getDrawable(id);
        setHistogramImage(image);
    }

    public void setHistogramImage(Drawable image) {
        if (image == null || (image == mHistogramImage)) {
            return;
        }

        mHistogramImage = image;
        mHistogramHeight = mHistogramImage.getIntrinsicHeight();
        mHistogramWidth = mHistogramImage.getIntrinsicWidth();

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int widthneed = 0;
        int height = 0;
        int heightneed = 0;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Text is not counted in the width because it is right-aligned to end at the marker,
            // inside that span.
            widthneed = mHistogramWidth + mMoodImageWidth + mDashLineWidth;
            widthneed += getPaddingLeft() + getPaddingRight();
            int minWidth = getSuggestedMinimumWidth();
            if (widthSize < widthneed) {
                width = widthSize;
            } else if (widthneed > minWidth) {
                width = widthneed;
            } else {
                width = minWidth;
            }
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthneed = mHistogramWidth + mMoodImageWidth + mDashLineWidth;
            widthneed += getPaddingLeft() + getPaddingRight();
            widthneed = Math.max(widthneed, getMeasuredWidth());
            width = widthneed;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Only the histogram image sets the height. The marker, text and mood are placed
            // within it.
            heightneed = mHistogramHeight + getPaddingTop() + getPaddingBottom();

            final int minHeight = getSuggestedMinimumHeight();
            if (heightneed > heightSize) {
                height = heightSize;
            } else if (heightneed > minHeight) {
                height = heightneed;
            } else {
                height = minHeight;
            }
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightneed = mHistogramHeight + getPaddingTop() + getPaddingBottom();
            heightneed = Math.max(heightneed, getMeasuredHeight());
            height = heightneed;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int left = getPaddingLeft();
        int bottom = getPaddingBottom();
        // The histogram sits on the bottom padding.
        int ytop = height - mHistogramHeight - bottom;

        if (mHistogramImage != null) {
            mTempRect.left = left;
            mTempRect.top = ytop;
            mTempRect.right = mTempRect.left + mHistogramWidth;
            mTempRect.bottom = mTempRect.top + mHistogramHeight;
            mHistogramImage.setBounds(mTempRect);
            mHistogramImage.draw(canvas);
        }

        float dashlineYpos = 0;
        float dashlineXstart = 0;
        float dashlineXend = 0;
        // 如果有等级值，则需要画出虚线
        if (mLevel >= 0 && mLevelCnt > 0) {

            // The division is done in integers before conversion to float. For example, with a
            // histogram height of 200 and 5 levels, space = 20. Level 2 then gives y = height − 80
            // − 20, the middle of the third band from the bottom.
            final float space = mHistogramHeight / (mLevelCnt * 2);
            dashlineYpos = height - (mLevel * mHistogramHeight / mLevelCnt) - space;
            // The marker is clamped so both text lines fit above it: type height + result height +
            // 2 margins.
            int minYpos = mTypeTextHeight + mResultTextHeight + mTextMargin * 2;
            if (dashlineYpos < minYpos) {
                dashlineYpos = minYpos;
            }
            // mTempRect.right still holds the histogram's right edge from the block above.
            dashlineXstart = mTempRect.right;
            dashlineXend = dashlineXstart + mDashLineWidth;

            mTempPath.reset();
            mTempPath.moveTo(dashlineXstart, dashlineYpos);
            mTempPath.lineTo(dashlineXend, dashlineYpos);
            canvas.drawPath(mTempPath, mDashLinePaint);
        }

        // The type text's top sits one margin above the marker, and the result text sits one more
        // margin above that.
        float typeTextYstart = dashlineYpos - mTypeTextHeight - mTextMargin;
        if (mTestTypeText != null && mTestTypeText.length() > 0) {
            float x = dashlineXend;
            float y = typeTextYstart;

            // The ascent is negative, so subtracting it turns the top of the text box into the
            // baseline.
            y = y - mTestTypePaint.getFontMetrics().ascent;
            canvas.drawText(mTestTypeText, x, y, mTestTypePaint);
        }

        float resulttextYstart = typeTextYstart - mResultTextHeight - mTextMargin;
        if (mResultText != null && mResultText.length() > 0) {
            float x = dashlineXend;
            float t = resulttextYstart;

            t = t - mResultPaint.getFontMetrics().ascent;

            canvas.drawText(mResultText, x, t, mResultPaint);
        }

        if (mMood != null) {
            mTempRect.setEmpty();
            // The mood image starts 8 dp right of the marker end and 64 dp above it. If that would
            // go above the view, it is pinned to the top edge with its height kept.
            mTempRect.left = (int) dashlineXend + ShareUtils.dip2px(mContext, 8);
            mTempRect.right = mTempRect.left + mMoodImageWidth;
            mTempRect.top = (int) dashlineYpos - ShareUtils.dip2px(mContext, 64);
            mTempRect.bottom = mTempRect.top + mMoodImageHeight;
            if (mTempRect.top < 0) {
                mTempRect.top = 0;
                mTempRect.bottom = mTempRect.top + mMoodImageHeight;
            }
            mMood.setBounds(mTempRect);
            mMood.draw(canvas);
        }
    }
}
