/*
 * Draws a non-negative number as a row of digit images instead of text, in one of five colour
 * sets. setValueToDrawable() checks its input, splits the value into integer digits (up to the
 * millions place) and up to three truncated decimal digits, and stores the matching Drawables in
 * mImageArray. It then requests a layout pass and a redraw. onMeasure() sizes the view from the
 * summed intrinsic widths and the first image's height, and onDraw() lays the images side by side
 * from the left padding, centred vertically. mImageArray is the only state shared by the setter,
 * the measure pass and the draw pass.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 数字显示view
 */
public class StepResultView extends View {
    private static final String TAG = "StepResultView";
    /**
     * Upper limit on decimal digits; larger requests are clamped to 3, and zero or negative
     * requests show no decimals.
     */
    private static final int MAX_DECIMAL_CNT = 3;
    /**
     * Slot 10 of every colour table holds the decimal point image, and slots 0 to 9 hold the digit
     * whose value equals the index.
     */
    private static final int NUMBER_POINT_INDEX = 10;
    public static final int NUMBER_COLOR_BLACK = 1;
    public static final int NUMBER_COLOR_GREEN = 2;
    public static final int NUMBER_COLOR_PEAGREEN = 3;
    public static final int NUMBER_COLOR_YELLOW = 4;
    public static final int NUMBER_COLOR_GRAY = 5;
    
    /**
     * Indexed directly by digit value in getDrawableByNumber(), so the order of entries must stay
     * 0 to 9 followed by the point.
     */
    private static final int[] stepDigitImageId = {
            R.drawable.step_number_0,
            R.drawable.step_number_1,
            R.drawable.step_number_2,
            R.drawable.step_number_3,
            R.drawable.step_number_4,
            R.drawable.step_number_5,
            R.drawable.step_number_6,
            R.drawable.step_number_7,
            R.drawable.step_number_8,
            R.drawable.step_number_9,
            R.drawable.step_number_point,};
    
    private static final int[] stepGreenDigitImageId = {
        R.drawable.step_number_0_green,
        R.drawable.step_number_1_green,
        R.drawable.step_number_2_green,
        R.drawable.step_number_3_green,
        R.drawable.step_number_4_green,
        R.drawable.step_number_5_green,
        R.drawable.step_number_6_green,
        R.drawable.step_number_7_green,
        R.drawable.step_number_8_green,
        R.drawable.step_number_9_green,
        R.drawable.step_number_point_green,};
    
    private static final int[] stepPeaGreenDigitImageId = {
        R.drawable.step_number_0_peagreen,
        R.drawable.step_number_1_peagreen,
        R.drawable.step_number_2_peagreen,
        R.drawable.step_number_3_peagreen,
        R.drawable.step_number_4_peagreen,
        R.drawable.step_number_5_peagreen,
        R.drawable.step_number_6_peagreen,
        R.drawable.step_number_7_peagreen,
        R.drawable.step_number_8_peagreen,
        R.drawable.step_number_9_peagreen,
        R.drawable.step_number_point_green,};
    
    private static final int[] stepYellowDigitImageId = {
        R.drawable.step_number_0_yellow,
        R.drawable.step_number_1_yellow,
        R.drawable.step_number_2_yellow,
        R.drawable.step_number_3_yellow,
        R.drawable.step_number_4_yellow,
        R.drawable.step_number_5_yellow,
        R.drawable.step_number_6_yellow,
        R.drawable.step_number_7_yellow,
        R.drawable.step_number_8_yellow,
        R.drawable.step_number_9_yellow,
        R.drawable.step_number_point_green,};
    
    private static final int[] stepGrayDigitImageId = {
        R.drawable.step_number_0_gray,
        R.drawable.step_number_1_gray,
        R.drawable.step_number_2_gray,
        R.drawable.step_number_3_gray,
        R.drawable.step_number_4_gray,
        R.drawable.step_number_5_gray,
        R.drawable.step_number_6_gray,
        R.drawable.step_number_7_gray,
        R.drawable.step_number_8_gray,
        R.drawable.step_number_9_gray,
        R.drawable.step_number_point_green,};
    
    /**
     * A single Rect reused for every image's bounds, so that onDraw() allocates nothing per frame.
     */
    private Rect mTempRect = new Rect();
    /**
     * Digit images in left-to-right display order. setValueToDrawable() rebuilds the list;
     * measuring and drawing only read it.
     */
    private ArrayList<Drawable> mImageArray = new ArrayList<Drawable>();
    
    public StepResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public StepResultView(Context context) {
        this(context, null, 0);
    }

    public StepResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    // 计算图片需要展示的width
    private int measureImageWidth() {
        // The total width is the sum of the intrinsic widths; for example, three digits 20 px wide
        // need 60 px before padding.
        int imagecnt = mImageArray.size();
        int width = 0;
        if(imagecnt == 0) {
            width = 0;
        } else {
            for(int i=0; i<imagecnt; i++) {
                width += mImageArray.get(i).getIntrinsicWidth();
            }
        }
        return width;
    }
    
    // 计算图片需要展示的Height
    private int measureImageHeight() {
        int height = 0;
        int imagecnt = mImageArray.size();
        if(imagecnt != 0) {
            // Height comes from the first image only, on the assumption that every digit image in
            // a set has the same height.
            Drawable d = mImageArray.get(0);
            height = d.getIntrinsicHeight();
        }
        return height;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth() and getMeasuredHeight() in the
        // UNSPECIFIED branches return the default size as a lower bound.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int width = 0;
        int height = 0;
        // 取得view 的测量宽度值
        if(widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // 获取需要显示图片的宽度和自身的宽度做比较
            int widthneed = measureImageWidth() + getPaddingLeft() + getPaddingRight();
            int minWidth = getSuggestedMinimumWidth();
            // In AT_MOST mode the needed width is capped by the parent's limit and otherwise
            // raised to the suggested minimum. With a need of 80 and a limit of 60 the result is
            // 60; with a need of 30, a limit of 100 and a minimum of 50 the result is 50.
            if(widthSize < widthneed) {
                width = widthSize;
            } else if(widthneed > minWidth) {
                width = widthneed;
            } else {
                width = minWidth;
            }
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            int widthneed = measureImageWidth() + getPaddingLeft() + getPaddingRight();
            widthneed = Math.max(widthneed, getMeasuredWidth());
            width = widthneed;
        }
        
        // 取得view需要的测量值
        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // 获取需要显示图片的高度和自身的高度做比较
            int heightneed = measureImageHeight() + getPaddingTop() + getPaddingBottom();
            int minHeight = getSuggestedMinimumHeight();
            // Height follows the same rule as width: parent limit first, then the larger of the
            // need and the suggested minimum.
            if(heightneed > heightSize) {
                height = heightSize;
            } else if (heightneed > minHeight) {
                height = heightneed;
            } else {
                height = minHeight;
            }
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            int heightneed = measureImageHeight() + getPaddingTop() + getPaddingBottom();
            heightneed = Math.max(heightneed, getMeasuredHeight());
            height = heightneed;
        }
        setMeasuredDimension(width, height);
    }
    
    // 根据颜色类型和数字，返回相应的图片
    private Drawable getDrawableByNumber(int number, int type) {
        Drawable drawable = null;
        // Numbers 0 to 10 map to a table slot, where 10 is the point. A larger number, or an
        // unknown colour type, yields null, which the callers skip.
        if(number <= 10) {
            int resId = 0;
            if(type == NUMBER_COLOR_BLACK) {
                resId = stepDigitImageId[number];
            } else if (type == NUMBER_COLOR_GREEN) {
                resId = stepGreenDigitImageId[number];
            } else if (type == NUMBER_COLOR_PEAGREEN) {
                resId = stepPeaGreenDigitImageId[number];
            } else if (type == NUMBER_COLOR_YELLOW) {
                resId = stepYellowDigitImageId[number];
            } else if (type == NUMBER_COLOR_GRAY) {
                resId = stepGrayDigitImageId[number];
            } else {
                return drawable;
            }
            drawable = getContext().getResources().getDrawable(resId);
        }
        return drawable;
    }
    
    /**
     * 设置参数，将数字解析成大的整数和小数 <br/>
     * @param value 显示的数值
     * @param decimalNumber 小数点后位数
     * @param type 颜色类型
     */
    public void setValueToDrawable(double value, int decimalNumber, int type) {
        // Both rejection paths return before mImageArray is cleared, so an invalid call leaves the
        // previous number on screen.
        if(value < 0) {
            LogUtils.e(TAG, "setValueToDrawable(), param is invalid, value=" + value);
            return;
        }
        if(type != NUMBER_COLOR_BLACK 
                && type != NUMBER_COLOR_GREEN
                && type != NUMBER_COLOR_PEAGREEN
                && type != NUMBER_COLOR_YELLOW
                && type != NUMBER_COLOR_GRAY) {
            LogUtils.e(TAG, "setValueToDrawable(), param is invalid, type=" + type);
            return;
        }
        mImageArray.clear();
        // 百万位
        int millionLocation = (int) ((value / 1000000) % 10);
        int hundredThousandLocation = (int) ((value / 100000) % 10);
        // 万位
        int tenThousandLocation = (int) ((value / 10000) % 10);
        // 千位
        int thousandLocation = (int) ((value / 1000) % 10);
        // 百位
        int hundredLocation = (int) ((value / 100) % 10);
        int tenLocation = (int) ((value / 10) % 10);
        // 个位
        int oneLocation = (int) (value % 10);
        int decimalCnt = 0;
        if (decimalNumber > 0 && decimalNumber <= MAX_DECIMAL_CNT) {
            decimalCnt = decimalNumber;
        } else if (decimalNumber > MAX_DECIMAL_CNT) {
            decimalCnt = MAX_DECIMAL_CNT;
        }
        int []decimals = new int[MAX_DECIMAL_CNT];
        // Building the BigDecimal from Double.toString makes the decimals follow the printed
        // decimal form. Each pass moves the point right and keeps the remainder mod 10 as an int,
        // so digits are truncated, not rounded: 1.25 with 2 decimals gives 12.5 → 2, then 125 → 5.
        BigDecimal tempvalue = new BigDecimal(Double.toString(value));
        for(int i=0; i<decimalCnt; i++) {
            tempvalue = tempvalue.movePointRight(1);
            decimals[i] = tempvalue.remainder(BigDecimal.TEN).intValue();
        }
        // Leading zeros are suppressed: a place is added only when it or some higher place is
        // non-zero, so 1234.5 contributes 1, 2, 3, 4 and 5007 contributes 5, 0, 0, 7.
        if(millionLocation != 0) {
            Drawable d = getDrawableByNumber(millionLocation, type);
            if(d != null) {
                mImageArray.add(d);
            }
        }
        // 处理十万位
        if(millionLocation != 0 || hundredThousandLocation != 0) {
            Drawable d = getDrawableByNumber(hundredThousandLocation, type);
            if(d != null) {
                mImageArray.add(d);
            }
        }
        
        if(millionLocation != 0 || hundredThousandLocation != 0 || tenThousandLocation != 0) {
            Drawable d = getDrawableByNumber(tenThousandLocation, type);
            if(d != null) {
                mImageArray.add(d);
            }
        }
        
        if(millionLocation != 0 || hundredThousandLocation != 0 || tenThousandLocation != 0 
                || thousandLocation != 0) {
            Drawable d = getDrawableByNumber(thousandLocation, type);
            if(d != null) {
                mImageArray.add(d);
            }
        }
        
        if(millionLocation != 0 || hundredThousandLocation != 0 || tenThousandLocation != 0 
                || thousandLocation != 0 || hundredLocation != 0) {
            Drawable d = getDrawableByNumber(hundredLocation, type);
            if(d != null) {
                mImageArray.add(d);
            }
        }
        
        //10的位数
        if(millionLocation != 0 || hundredThousandLocation != 0 || tenThousandLocation != 0 
                || thousandLocation != 0 || hundredLocation != 0 || tenLocation != 0) {
            Drawable d = getDrawableByNumber(tenLocation, type);
            if(d != null) {
                mImageArray.add(d);
            }
        }
        
        // 个位，始终显示
        Drawable one = getDrawableByNumber(oneLocation, type);
        if(one != null) {
            mImageArray.add(one);
        }
        
        if(decimalCnt > 0) {
            // The point is added without a null check; the type was validated above and 10 is
            // within range, so a table slot is always found.
            mImageArray.add(getDrawableByNumber(NUMBER_POINT_INDEX, type));
            for(int i=0; i<decimalCnt; i++) {
                Drawable d = getDrawableByNumber(decimals[i], type);
                if(d != null) {
                    mImageArray.add(d);
                }
            }
        }
        // A layout pass is requested because the width depends on how many digits are shown, and
        // invalidate() repaints them.
        requestLayout();
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int imagecnt = mImageArray.size();
        if(imagecnt == 0) {
            return;
        }
        int viewHeight = getHeight();
        int paddingleft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        Drawable d = mImageArray.get(0);
        if(d == null) {
            return;
        }
        
        // Vertical centring inside the padding, clamped at 0 when the image is taller than the
        // space. With height 100, padding 10 top and bottom and a 40 px image, space is 20 and the
        // images start at y = 30.
        int space = (viewHeight - paddingTop - paddingBottom - d.getIntrinsicHeight()) / 2;
        if(space < 0) {
            space = 0;
        }
        // The Rect starts with zero width at the left padding, so the first shift by width()
        // leaves the first image flush with the padding.
        mTempRect.left = paddingleft;
        mTempRect.right = paddingleft;
        mTempRect.top = paddingTop + space;
        mTempRect.bottom = mTempRect.top + d.getIntrinsicHeight();
        Drawable d1;
        for(int i=0; i<imagecnt; i++) {
            d1 = mImageArray.get(i);
            // A null entry is skipped without moving the Rect, so it leaves no gap.
            if(d1 == null) {
                continue;
            }
            // Each image starts where the previous one ended: with two 20 px images, the first
            // spans paddingLeft to paddingLeft+20 and the second starts at paddingLeft+20.
            mTempRect.left += mTempRect.width();
            mTempRect.right = mTempRect.left + d1.getIntrinsicWidth();
            d1.setBounds(mTempRect);
            d1.draw(canvas);
        }
    }
}
