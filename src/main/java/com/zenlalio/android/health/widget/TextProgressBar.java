/*
 * Draws a day's summary bar: its inflated layout holds two progress indicator images, and
 * dispatchDraw paints text over them after the children are drawn. The text is the date, a
 * calories value with its unit label, and a target percentage with its label, each placed at fixed
 * dp offsets from the left edge. seTargetProgress stores the percentage and moves the first
 * indicator by changing its left padding. setDate and setCalories only store values, which appear
 * on the next draw.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.StringUtils;

public class TextProgressBar extends RelativeLayout {
    /**
     * Horizontal offsets in dp from the left edge, each converted with ShareUtils.dip2px before
     * drawing; the unit offsets mark where each label starts.
     */
    public static float TEXT_PROGRESS_BAR_DATE_PADDING = 12;
    public static float TEXT_PROGRESS_BAR_CALORIES_PADDING = 100f;
    public static float TEXT_PROGRESS_BAR_CALORIES_UNIT_PADDING = 170f;
    public static float TEXT_PROGRESS_BAR_TARGET_PADDING = 220f;
    public static float TEXT_PROGRESS_BAR_TARGET_UNIT_PADDING = 270f;
    /**
     * Left padding in dp that the first indicator reaches at 100 percent.
     */
    public static float TEXT_PROGRESS_BAR_MAX = 330;
    /** 数值文字与单位文字之间的间距 */
    public static float TEXT_PROGRESS_BAR_COMMON_UNIT_PADDING = 20f;

    private String date;
    private String calories;
    private int targetProgress;
    private ImageView progressIndicator1;
    private ImageView progressIndicator2;

    private Context mContext;
    private Paint mPaint;
    private Paint mDataPaint;

    /**
     * These three targets are only stored and read back; drawing and progress ignore them.
     */
    private int walkTarget = 0;
    private int runningTarget = 0;
    private int totalTarget = 0;

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Inflates into this layout itself, so the indicators are found as its own children.
        inflate(mContext, R.layout.text_progress_bar, this);
        progressIndicator1 = (ImageView) findViewById(R.id.progress_indicator1);
        progressIndicator2 = (ImageView) findViewById(R.id.progress_indicator2);
        progressIndicator1.setBackgroundResource(R.drawable.step_one_status_progress_walk_progress);
        progressIndicator2.setBackgroundResource(R.drawable.step_one_status_progress_runing_progress);
        progressIndicator1.setPadding(ShareUtils.dip2px(mContext, 0f), 0, 0, 0);
        progressIndicator2.setPadding(ShareUtils.dip2px(mContext, 0f), 0, 0, 0);

        mPaint = new Paint();
        mDataPaint = new Paint();
        mPaint.setColor(Color.WHITE);//设置文字颜色
        mPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.expand_status_item_progress_unit_text_size));//设置字体大小
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDataPaint.setColor(Color.WHITE);//设置文字颜色
        mDataPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.expand_status_item_progress_data_text_size));//设置字体大小
        mDataPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect rect = new Rect();
        mPaint.getTextBounds(StringUtils.getString(date), 0, StringUtils.getString(date).length(), rect);
        int y;
        // Text bounds are measured from the baseline, so subtracting the bounds' centre from half
        // the height centres the glyphs vertically rather than the baseline.
        y = getHeight() / 2 - rect.centerY();
        canvas.drawText(StringUtils.getString(date), ShareUtils.dip2px(mContext,
                TEXT_PROGRESS_BAR_DATE_PADDING), y, mPaint);
        // Number texts use the larger data paint, so their baseline y1 comes from separate bounds,
        // measured on the percentage string.
        mDataPaint.getTextBounds(StringUtils.getString(targetProgress),
                0, StringUtils.getString(targetProgress).length(), rect);
        int y1 = getHeight() / 2 - rect.centerY();
        String windStrTemp = StringUtils.getString(calories);
        String vipStrTemp = StringUtils.getString(targetProgress) + "%";
        float windStrTemp1 = mPaint.measureText(windStrTemp);
        float vipStrTemp1 = mPaint.measureText(vipStrTemp);
        // The value is right-aligned so that it ends 20 dp before its unit label, which starts at
        // 170 dp; the percentage is placed the same way before 270 dp.
        canvas.drawText(windStrTemp, ShareUtils.dip2px(mContext,
                TEXT_PROGRESS_BAR_CALORIES_UNIT_PADDING) - windStrTemp1 - ShareUtils.dip2px(mContext,
                TEXT_PROGRESS_BAR_COMMON_UNIT_PADDING), y1, mDataPaint);
        canvas.drawText(mContext.getResources().getString(R.string.step_calorie), ShareUtils.dip2px(mContext,
                TEXT_PROGRESS_BAR_CALORIES_UNIT_PADDING), y, mPaint);
        canvas.drawText(vipStrTemp, ShareUtils.dip2px(mContext,
                TEXT_PROGRESS_BAR_TARGET_UNIT_PADDING) - vipStrTemp1 - ShareUtils.dip2px(mContext,
                TEXT_PROGRESS_BAR_COMMON_UNIT_PADDING), y1, mDataPaint);
        canvas.drawText(mContext.getResources().getString(R.string.text_target), ShareUtils.dip2px(mContext,
                TEXT_PROGRESS_BAR_TARGET_UNIT_PADDING), y, mPaint);
    };

    /**
     * Progress above 100 is clamped to 100 and stored back; values below 0 are not clamped.
     */
    private void updateProgress() {
        if (targetProgress > 100)
            targetProgress = 100;
        // At exactly 100 the full drawable is used with the maximum padding of 330 dp.
        if (targetProgress == 100) {
            progressIndicator1.setBackgroundResource(R.drawable.step_one_status_progress_runing_full);
            progressIndicator1.setPadding(ShareUtils.dip2px(mContext, TEXT_PROGRESS_BAR_MAX), 0, 0, 0);
        } else {
            // Padding grows linearly with progress: 45 percent gives 330 × 0.45 = 148.5 dp.
            float indicatorPaddingMax = TEXT_PROGRESS_BAR_MAX * ((float) targetProgress / 100);
            progressIndicator1.setBackgroundResource(R.drawable.step_one_status_progress_runing_progress);
            progressIndicator1.setPadding(ShareUtils.dip2px(mContext, indicatorPaddingMax), 0, 0, 0);
        }
    }

    public int getTargetProgress() {
        return targetProgress;
    }

    /**
     * The indicator is updated at once, but the drawn percentage text changes only on the next
     * draw.
     */
    public void seTargetProgress(int targetProgress) {
        this.targetProgress = targetProgress;
        updateProgress();
    }

    public String getDate() {
        return date;
    }

    /**
     * No redraw is requested here, so a new date shows only when the view is next drawn.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

	public int getWalkTarget() {
		return walkTarget;
	}

	public void setWalkTarget(int walkTarget) {
		this.walkTarget = walkTarget;
	}

	public int getRunningTarget() {
		return runningTarget;
	}

	public void setRunningTarget(int runningTarget) {
		this.runningTarget = runningTarget;
	}

	public int getTotalTarget() {
		return totalTarget;
	}

	public void setTotalTarget(int totalTarget) {
		this.totalTarget = totalTarget;
	}
}
