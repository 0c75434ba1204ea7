/*
 * Draws two bottom-aligned pillar drawables, Ecg at the left padding edge and Spo2 at the right,
 * each marked by a colored dashed line with a value and unit above it. setEcgSpo2Value caches the
 * text strings, text sizes and colors, and turns each value into a vertical offset inside its
 * pillar. setEcgSpo2PillarImage and setEcgSpo2Value both write mEcgYPos and mSpo2YPos, and each
 * recomputes the offset once both value and image are known, so they may be called in either
 * order. onDraw only reads these cached metrics and offsets.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.TestResultUtils;

public class ESPillarView extends View {
    private static final String TAG = "EcgSpo2PillarView";

    private Context mContext;
    private Resources mResources;
    /**
     * The Ecg pillar image, may be null.
     *
     * @see #setEcgSpo2PillarImage(Drawable, Drawable)
     */
    private Drawable mEcgPillarImage;
    private Drawable mSpo2PillarImage;
    private Paint mEcgResultPaint;
    private Paint mEcgValuePaint;
    private Paint mEcgUnitPaint;
    private Paint mEcgDashLinePaint;

    private Paint mSpo2ResultPaint;
    private Paint mSpo2ValuePaint;
    private Paint mSpo2UnitPaint;
    private Paint mSpo2DashLinePaint;

    private String mEcgResult;
    private String mEcgValueString;
    private int mEcgValue;
    private int mEcgResultTextWidth;
    private int mEcgResultTextHeight;
    private int mEcgValueTextWidth;
    private int mEcgValueTextHeight;

    private String mSpo2Result;
    private String mSpo2ValueString;
    private int mSpo2Value;
    private int mSpo2ResultTextWidth;
    private int mSpo2ResultTextHeight;
    private int mSpo2ValueTextWidth;
    private int mSpo2ValueTextHeight;

    private String mEcgUnit;
    private String mSpo2Unit;
    private int mEcgUnitWidth;
    private int mEcgUnitHeight;
    private int mSpo2UnitWidth;
    private int mSpo2UnitHeight;

    /**
     * Offsets in pixels from the top of each pillar drawable down to its value line; 0 puts the
     * line at the pillar top.
     */
    private int mEcgYPos = 0;
    private int mSpo2YPos = 0;

    /**
     * Half the view width, recomputed on every draw; the two dashed lines stop on either side of
     * this center.
     */
    private int midXValue;

    private int mTextMarginHorizontal;
    /**
     * The vertical margin between the dash line and the text.
     */
    private int mTextMarginVertical;

    private int mDashLineMargin;

    /**
     * Temporary rect
     */
    private Rect mTempRect = new Rect();

    /**
     * Path reused for each dashed line; it is reset before every use.
     */
    private Path mTempPath = new Path();

    public ESPillarView(Context context) {
        this(context, null, 0);
    }

    public ESPillarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ESPillarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mResources = context.getResources();

        init();
    }

    /**
     * Fixes the unit strings and their widths once; value and result paints get their colors later
     * from setEcgSpo2Value.
     */
    private void init() {
        mEcgUnit = mResources.getString(R.string.ecg_value_unit);
        mSpo2Unit = "%";

        mEcgResultPaint = new Paint();
        mEcgResultPaint.setAntiAlias(true);
        mEcgResultPaint.setTextAlign(Paint.Align.LEFT);
        mEcgResultPaint.setColor(Color.parseColor("#FFFFFFFF"));
        float resultTextSize = mResources.getDimension(R.dimen.ecg_spo2_result_text_size);
        mEcgResultPaint.setTextSize(resultTextSize);

        mEcgValuePaint = new Paint();
        mEcgValuePaint.setAntiAlias(true);
        mEcgValuePaint.setTextAlign(Paint.Align.LEFT);
        float valueTextSize = mResources.getDimension(R.dimen.ecg_spo2_value_text_size);
        mEcgValuePaint.setTextSize(valueTextSize);

        mEcgUnitPaint = new Paint();
        mEcgUnitPaint.setAntiAlias(true);
        mEcgUnitPaint.setTextAlign(Paint.Align.LEFT);
        float unitTextSize = mResources.getDimension(R.dimen.ecg_spo2_uint_text_size);
        mEcgUnitPaint.setTextSize(unitTextSize);

        mEcgDashLinePaint = new Paint();
        mEcgDashLinePaint.setAntiAlias(true);
        mEcgDashLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 8 px on and 8 px off with a phase of 1; the Spo2 line uses the same pattern.
        mEcgDashLinePaint.setPathEffect(new DashPathEffect(new float[]{8, 8, 8, 8}, 1));
        mEcgDashLinePaint.setStrokeWidth(2.0f);

        mSpo2ResultPaint = new Paint();
        mSpo2ResultPaint.setAntiAlias(true);
        mSpo2ResultPaint.setTextAlign(Paint.Align.LEFT);
        mSpo2ResultPaint.setColor(Color.parseColor("#FFFFFFFF"));
        mSpo2ResultPaint.setTextSize(resultTextSize);

        mSpo2ValuePaint = new Paint();
        mSpo2ValuePaint.setAntiAlias(true);
        mSpo2ValuePaint.setTextAlign(Paint.Align.LEFT);
        mSpo2ValuePaint.setTextSize(valueTextSize);

        mSpo2UnitPaint = new Paint();
        mSpo2UnitPaint.setAntiAlias(true);
        mSpo2UnitPaint.setTextAlign(Paint.Align.LEFT);
        mSpo2UnitPaint.setTextSize(unitTextSize);

        mSpo2DashLinePaint = new Paint();
        mSpo2DashLinePaint.setAntiAlias(true);
        mSpo2DashLinePaint.setStyle(Paint.Style.STROKE);
        mSpo2DashLinePaint.setPathEffect(new DashPathEffect(new float[]{8, 8, 8, 8}, 1));
        mSpo2DashLinePaint.setStrokeWidth(2.0f);

        mDashLineMargin = mResources.getDimensionPixelOffset(R.dimen.ecg_spo2_dush_line_margin);

        mTextMarginVertical = mResources.getDimensionPixelOffset(R.dimen.ecg_spo2_text_margin_vertical);

        mTextMarginHorizontal = mResources.getDimensionPixelOffset(R.dimen.ecg_spo2_text_margin_horizontal);

        // mTempRect is scratch space shared with the setters and onDraw, so each width is read
        // right after getTextBounds fills it.
        mEcgUnitPaint.getTextBounds(mEcgUnit, 0, mEcgUnit.length(), mTempRect);
        mEcgUnitWidth = mTempRect.width();
        // The Ecg unit height is the full font line height (descent minus ascent), while the Spo2
        // unit below uses the tight glyph bounds; onDraw places each unit from its own height.
        mEcgUnitHeight = (int)(mEcgUnitPaint.getFontMetrics().descent - mEcgUnitPaint.getFontMetrics().ascent);

        mSpo2UnitPaint.getTextBounds(mSpo2Unit, 0, mSpo2Unit.length(), mTempRect);
        mSpo2UnitWidth = mTempRect.width();
        mSpo2UnitHeight = mTempRect.height();
    }

    /**
     * Sets the drawables for the Ecg and Spo2 pillars; a null drawable leaves that pillar unchanged.
     *
     * @param ecgImage  the drawable to display as the Ecg pillar
     * @param spo2Image the drawable to display as the Spo2 pillar
     */
    public void setEcgSpo2PillarImage(Drawable ecgImage, Drawable spo2Image) {
        // Records whether either drawable changed, so a call with two nulls skips requestLayout.
        boolean mNeedRequestLayout = false;
        if (ecgImage != null) {
            mEcgPillarImage = ecgImage;
            if (mEcgValue > 0) {
                int ecgiamgeheight = mEcgPillarImage.getIntrinsicHeight();
                // Same mapping as setEcgSpo2Value over the range 0..200, e.g. height 200 and value
                // 75 give 200 - 75 = 125 px down from the top; larger values sit higher.
                mEcgYPos = ecgiamgeheight - ((ecgiamgeheight * mEcgValue) / 200);
            }
            mNeedRequestLayout = true;
        }
        if (spo2Image != null) {
            mSpo2PillarImage = spo2Image;
            if (mSpo2Value > 0) {
                int spo2imageheight = mSpo2PillarImage.getIntrinsicHeight();
                // Maps 85..100 onto the full height, e.g. height 150 and value 97 give 150 - (150
                // * 12) / 15 = 30; 85 lands at the bottom and 100 at the top.
                mSpo2YPos = spo2imageheight - (((spo2imageheight * (mSpo2Value - 85))) / 15);
            }
            mNeedRequestLayout = true;
        }

        if (mNeedRequestLayout) {
            requestLayout();
        }
    }

    /**
     * Sets the Ecg and Spo2 values; a Spo2 value of 0 hides the Spo2 text.
     *
     * @param ecgvalue  the Ecg value
     * @param spo2value the Spo2 value
     */
    public void setEcgSpo2Value(int ecgvalue, int spo2value) {
        // Only Ecg values 1..199 are accepted; anything else changes nothing, logs, and also
        // ignores spo2value.
        if ((ecgvalue > 0) && (ecgvalue < 200)) {
            mEcgValue = ecgvalue;
            if (mEcgValue >= 100) { //smaller text size for three-digit values
                mEcgValuePaint = new Paint();
                mEcgValuePaint.setAntiAlias(true);
                mEcgValuePaint.setTextAlign(Paint.Align.LEFT);
                float mTextSize = mResources.getDimension(R.dimen.ecg_spo2_value_text_little_size);
                mEcgValuePaint.setTextSize(mTextSize);
            }
            mEcgValueString = String.valueOf(ecgvalue);
            mEcgValuePaint.getTextBounds(mEcgValueString, 0, mEcgValueString.length(), mTempRect);
            mEcgValueTextWidth = mTempRect.width();
            // The negated ascent is the distance from the baseline up to the top of the font;
            // onDraw uses it to lift the text above the line.
            mEcgValueTextHeight = (int)( 0 - mEcgValuePaint.getFontMetrics().ascent);

            mEcgResult = mResources.getString(R.string.ecg_value_head);
            mEcgResult += TestResultUtils.getEcgResultString(mContext, ecgvalue);
            mEcgResult += ":";
            mEcgResultPaint.getTextBounds(mEcgResult, 0, mEcgResult.length(), mTempRect);
            mEcgResultTextWidth = mTempRect.width();
            mEcgResultTextHeight = mTempRect.height();

            int ecgcolor = TestResultUtils.getEcgResultColor(mContext, ecgvalue);
            mEcgValuePaint.setColor(ecgcolor);
            mEcgUnitPaint.setColor(ecgcolor);
            mEcgDashLinePaint.setColor(ecgcolor);

            // Without an image the offset waits until setEcgSpo2PillarImage computes it.
            if (mEcgPillarImage != null) {
                int ecgiamgeheight = mEcgPillarImage.getIntrinsicHeight();
                mEcgYPos = ecgiamgeheight - ((ecgiamgeheight * ecgvalue) / 200);
            }

            // Spo2 accepts 85..100. A value of 0 clears the Spo2 text so onDraw skips it, and any
            // other value leaves the previous Spo2 state as it was.
            if ((spo2value > 84) && (spo2value <= 100)) {
                mSpo2Value = spo2value;
                mSpo2ValueString = String.valueOf(spo2value);
                mSpo2ValuePaint.getTextBounds(mSpo2ValueString, 0, mSpo2ValueString.length(), mTempRect);
                mSpo2ValueTextWidth = mTempRect.width();
                mSpo2ValueTextHeight = (int)(0 - mSpo2ValuePaint.getFontMetrics().ascent);

                mSpo2Result = mResources.getString(R.string.spo2_value_head);
                mSpo2Result += TestResultUtils.getSpo2ResultString(mContext, spo2value);
                mSpo2Result += ":";
                mSpo2ResultPaint.getTextBounds(mSpo2Result, 0, mSpo2Result.length(), mTempRect);
                mSpo2ResultTextWidth = mTempRect.width();
                mSpo2ResultTextHeight = mTempRect.height();

                int spo2color = TestResultUtils.getSpo2ResultColor(mContext, spo2value);
                mSpo2ValuePaint.setColor(spo2color);
                mSpo2UnitPaint.setColor(spo2color);
                mSpo2DashLinePaint.setColor(spo2color);

                if (mSpo2PillarImage != null) {
                    int spo2imageheight = mSpo2PillarImage.getIntrinsicHeight();
                    mSpo2YPos = spo2imageheight - (((spo2imageheight * (spo2value - 85)) / 15));
                }
            } else if (spo2value == 0) {
                mSpo2ValueString = null;
                mSpo2ValueTextWidth = 0;
                mSpo2ValueTextHeight = 0;

                mSpo2Result = null;
                mSpo2ResultTextWidth = 0;
                mSpo2ResultTextHeight = 0;

                mSpo2YPos = 0;

                LogUtils.d(TAG, "set spo2value to 0, so hide spo!");
            }

            requestLayout();
        } else {
            LogUtils.d(TAG, "set Ecg vlaue error! ecgvalue=" + ecgvalue);
        }
    }

    private int getMeasureHeightNeed() {
        int heightneed = 0;
        if (mEcgPillarImage != null) {
            heightneed = mEcgPillarImage.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
            // Uses the Ecg pillar height plus room for the taller of the two value texts above it.
            heightneed += mEcgValueTextHeight > mSpo2ValueTextHeight ? mEcgValueTextHeight : mSpo2ValueTextHeight;
            heightneed += mTextMarginVertical;
        }
        // Without an Ecg drawable the need is 0, so the result falls back to the height that
        // super.onMeasure already set.
        return Math.max(heightneed, getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthmode = MeasureSpec.getMode(widthMeasureSpec);
        int heightmode = MeasureSpec.getMode(heightMeasureSpec);
        int widthsize = MeasureSpec.getSize(widthMeasureSpec);
        int heightsize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0, height = 0;
        // AT_MOST is treated like EXACTLY and takes the whole offered size.
        if (widthmode == MeasureSpec.EXACTLY || widthmode == MeasureSpec.AT_MOST) {
            width = widthsize;
        } else if (widthmode == MeasureSpec.UNSPECIFIED) {
            // With no width limit the view asks for at least the screen width in pixels.
            int widthneed = mResources.getDisplayMetrics().widthPixels;
            widthneed = Math.max(widthneed, getMeasuredWidth());
            width = widthneed;
        }

        if (heightmode == MeasureSpec.EXACTLY || heightmode == MeasureSpec.AT_MOST) {
            height = heightsize;
        } else if (heightmode == MeasureSpec.UNSPECIFIED) {
            int heightneed = getMeasureHeightNeed();
            height = heightneed;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int vwidth = getWidth();
        final int vheight = getHeight();

        final int vleft = getPaddingLeft();
        final int vright = getPaddingRight();

        final int bottom = getPaddingBottom();

        if (mEcgPillarImage != null) {
            // mTempRect now holds the Ecg pillar bounds, and its top and right are read again
            // below to place the line and text.
            mTempRect.left = vleft;
            mTempRect.bottom = vheight - bottom;
            mTempRect.top = mTempRect.bottom - mEcgPillarImage.getIntrinsicHeight();
            mTempRect.right = mTempRect.left + mEcgPillarImage.getIntrinsicWidth();

            mEcgPillarImage.setBounds(mTempRect);
            mEcgPillarImage.draw(canvas);

            if (mEcgValueString != null && (mEcgValueString.length() > 0)) {
                mTempPath.reset();

                // Turns the offset within the drawable into view coordinates.
                int ecgYpos = mEcgYPos + mTempRect.top;

                int ecgXpos = mTempRect.right;

                midXValue = vwidth / 2;
                Resources mRes = mContext.getResources();
                Bitmap mColumnBitmap = BitmapFactory.decodeResource(mRes, R.drawable.electrocardio_column);
                // The width of this column bitmap sets the gap kept clear at the center. E.g. view
                // width 1080, bitmap width 100 and 2 dp = 6 px give ecgXpos2 = 540 - 50 - 6 = 484.
                int midXPos = mColumnBitmap.getWidth();

                int ecgXpos2 = midXValue - midXPos / 2 - ShareUtils.dip2px(mContext, 2);

                LogUtils.d(TAG, "onDraw() ecgXpos2 = " + ecgXpos2);
                // The Ecg line runs from the pillar's right edge toward the center.
                mTempPath.moveTo(ecgXpos, ecgYpos);
                mTempPath.lineTo(ecgXpos2, ecgYpos);
                canvas.drawPath(mTempPath, mEcgDashLinePaint);

                // Text sits mTextMarginVertical above the dashed line.
                ecgYpos -= mTextMarginVertical;

                // Places the value so that value, a 4 dp gap and the unit end at ecgXpos2, but
                // never starts left of the pillar's right edge.
                float iXpos = ecgXpos2 - ShareUtils.dip2px(mContext, 4) - mEcgValueTextWidth - mEcgUnitWidth;
                if ((int) iXpos < ecgXpos) {
                    iXpos = ecgXpos;
                }
                float iYpos = ecgYpos - mEcgResultTextHeight - mEcgResultPaint.getFontMetrics().ascent;
                // mEcgValueTextHeight is the truncated negated ascent, so the two terms nearly
                // cancel and the value baseline falls at about ecgYpos.
                iYpos = ecgYpos - mEcgValueTextHeight - mEcgValuePaint.getFontMetrics().ascent;
                canvas.drawText(mEcgValueString, iXpos, iYpos, mEcgValuePaint);
                //then draw ecg unit
                iXpos = ecgXpos2 - mEcgUnitWidth;
                // Pushes the unit right when it would overlap a value drawn from the pillar edge,
                // keeping a 4 dp gap after the value.
                if (iXpos < ecgXpos + ShareUtils.dip2px(mContext, 4) + mEcgValueTextWidth) {
                    iXpos = ecgXpos + ShareUtils.dip2px(mContext, 4) + mEcgValueTextWidth;
                }
                // With mEcgUnitHeight equal to descent minus ascent, this puts the unit baseline
                // about one descent above the value baseline.
                iYpos = ecgYpos - mEcgUnitHeight - mEcgUnitPaint.getFontMetrics().ascent;
                canvas.drawText(mEcgUnit, iXpos, iYpos, mEcgUnitPaint);
            }
        }

        if (mSpo2PillarImage != null) {
            //draw spo2 pillar image
            int spo2Xpos = vwidth - mSpo2PillarImage.getIntrinsicWidth() - vright;
            mTempRect.left = spo2Xpos;
            mTempRect.bottom = vheight - bottom;
            mTempRect.top = mTempRect.bottom - mSpo2PillarImage.getIntrinsicHeight();
            mTempRect.right = mTempRect.left + mSpo2PillarImage.getIntrinsicWidth();

            mSpo2PillarImage.setBounds(mTempRect);
            mSpo2PillarImage.draw(canvas);

            if (mSpo2ValueString != null && (mSpo2ValueString.length() > 0)) {
                int spo2Ypos = mSpo2YPos + mTempRect.top;

                mTempPath.reset();

                midXValue = vwidth / 2;
                Resources mRes = mContext.getResources();
                Bitmap mColumnBitmap = BitmapFactory.decodeResource(mRes, R.drawable.electrocardio_column);
                int midXPos = mColumnBitmap.getWidth();
                // Mirror of the Ecg side: the Spo2 line starts 2 dp right of the central column
                // and runs to the pillar's left edge.
                int spo2Xpos2 = midXValue + midXPos / 2 + ShareUtils.dip2px(mContext, 2);
                LogUtils.d(TAG, "onDraw() spo2Xpos2 = " + spo2Xpos2);
                mTempPath.moveTo(spo2Xpos2, spo2Ypos);
                mTempPath.lineTo(spo2Xpos, spo2Ypos);
                canvas.drawPath(mTempPath, mSpo2DashLinePaint);

                float iXpos = spo2Xpos2;
                // As on the Ecg side, the height and the ascent nearly cancel, putting the
                // baseline about mTextMarginVertical above the line.
                float iYpos = spo2Ypos - mTextMarginVertical - mSpo2ValueTextHeight;
                iYpos = iYpos - mSpo2ValuePaint.getFontMetrics().ascent;

                // If value, a 4 dp gap and the unit would pass the pillar's left edge, the group
                // is shifted left so the unit ends exactly at that edge.
                if (spo2Xpos2 + mSpo2ValueTextWidth + mSpo2UnitWidth + ShareUtils.dip2px(mContext, 4) > spo2Xpos) {
                    iXpos = spo2Xpos - mSpo2ValueTextWidth - mSpo2UnitWidth - ShareUtils.dip2px(mContext, 4);
                }

                canvas.drawText(mSpo2ValueString, iXpos, iYpos, mSpo2ValuePaint);

                // Repeats the same overflow test so the unit follows the value in both the shifted
                // and the unshifted case.
                if (spo2Xpos2 + mSpo2ValueTextWidth + mSpo2UnitWidth + ShareUtils.dip2px(mContext, 4) > spo2Xpos) {
                    iXpos = spo2Xpos - mSpo2UnitWidth;
                } else {
                    iXpos = iXpos + mSpo2ValueTextWidth + ShareUtils.dip2px(mContext, 4);
                }

                // Uses the tight glyph height of "%", lifted a further 4 dp, so its placement
                // differs from the Ecg unit's font-height rule.
                iYpos = spo2Ypos - mTextMarginVertical - mSpo2UnitHeight;
                iYpos = iYpos - mSpo2UnitPaint.getFontMetrics().ascent - ShareUtils.dip2px(mContext, 4);
                canvas.drawText(mSpo2Unit, iXpos, iYpos, mSpo2UnitPaint);
            }
        }
    }

}
