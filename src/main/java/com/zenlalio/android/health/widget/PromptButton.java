/*
 * Draws a small badge with prompt text over the top-right corner of a normal button. setPromptText
 * stores the text and runs setupPaint, which builds the badge paint and drawable once and measures
 * the text. onDraw then draws the button first, sizes the badge rectangle from those measurements
 * and the drawable's intrinsic size, and draws the badge and its centred text on top.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenlalio.android.health.R;

public class PromptButton extends Button {
    /**
     * A null or empty value means no badge is drawn.
     */
    private String mPromptText;

    private Drawable mHintBackground = null;

    private Paint mHintPaint = null;

    private float mTextdrawX;

    private float mTextdrawY;

    private int mTextWidth;

    private int mTextHeight;

    /**
     * Both insets start at 0 and move the badge in from the right and top edges in onDraw.
     */
    private int mTopPadding = 0;

    private int mRightPadding = 0;

    /**
     * Reused scratch rectangle: setupPaint uses it for text bounds and onDraw overwrites it with
     * badge bounds, so neither result survives the other call.
     */
    private Rect mTempRect = new Rect();

    public PromptButton(Context context) {
        this(context, null);
    }

    public PromptButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromptButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setPromptText(String promptText) {
        mPromptText = promptText;
        setupPaint();
    }

    public String getPromptText() {
        return mPromptText;
    }

    /**
     * The paint copies the button's own paint once and then overrides its alignment, size and
     * colour. Later calls only re-measure the text, so the paint and drawable are created on the
     * first call and reused after that.
     */
    private void setupPaint() {
        if (mHintPaint == null) {
            mHintPaint = new Paint(getPaint());
            mHintPaint.setTextAlign(Paint.Align.CENTER);
            mHintPaint.setAntiAlias(true);
            mHintPaint.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.user_record_count_prompt_text_size));
            mHintPaint.setFakeBoldText(false);
            mHintPaint.setColor(getContext().getResources().getColor(R.color.user_record_count_prompt_text_color));
        }
        mTextWidth = 0;
        mTextHeight = 0;
        // Empty or null text leaves both measurements at 0.
        if (mPromptText != null && mPromptText.length() > 0) {
            int length = mPromptText.length();
            mHintPaint.getTextBounds(mPromptText, 0, length, mTempRect);
            mTextWidth = mTempRect.width();
            // Height comes from the font metrics rather than the glyph bounds, so it is the same
            // for any text in this font and keeps the baseline steady across different prompts.
            mTextHeight =(int)(mHintPaint.getFontMetrics().descent - mHintPaint.getFontMetrics().ascent);
        }

        if (mHintBackground == null) {
            mHintBackground = getResources().getDrawable(R.drawable.record_count_prompt);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint and drawable used here exist only after setupPaint has run, which
        // setPromptText always does before a non-empty prompt can be stored.
        if (mPromptText != null && mPromptText.length() > 0) {
            mTempRect.setEmpty();
            getDrawingRect(mTempRect);
            mTempRect.right -= mRightPadding;
            mTempRect.top += mTopPadding;

            int halfimagewidth = mHintBackground.getIntrinsicWidth() / 2;

            // Text wider than half the drawable widens the badge leftwards. With an intrinsic
            // width of 40 and text 30 px wide, left = right - 20 - 30, which gives a 50 px badge;
            // with text 10 px wide, the badge keeps its intrinsic 40 px.
            if (mTextWidth > halfimagewidth) {
                mTempRect.left = mTempRect.right - halfimagewidth - mTextWidth; //make the left padding a half
                                                                           //of prompt image width
            }
            else{
                mTempRect.left = mTempRect.right - mHintBackground.getIntrinsicWidth();
            }
            
            mTempRect.bottom = mTempRect.top + mHintBackground.getIntrinsicHeight();
            mHintBackground.setBounds(mTempRect);


            // Centre alignment on the paint makes this x the middle of the text; the halving uses
            // integer division before the float conversion.
            mTextdrawX = mTempRect.width()/2 + mTempRect.left;
            // Centres the fixed text height vertically, then subtracts the negative ascent to get
            // the baseline. With a 30 px badge, a 20 px text height and an ascent of -16, the
            // baseline is top + 5 + 16 = top + 21.
            mTextdrawY = mTempRect.top + (mTempRect.height() - mTextHeight)/2 - mHintPaint.getFontMetrics()
                    .ascent;

            mHintBackground.draw(canvas);
            canvas.drawText(mPromptText, mTextdrawX, mTextdrawY, mHintPaint);
        }
    }
}
