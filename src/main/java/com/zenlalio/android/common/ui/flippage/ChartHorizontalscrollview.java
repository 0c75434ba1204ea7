/*
 * Shows one month of per-day values as a row of 31 ChartItem bars inside a horizontal scroll view,
 * with the values loaded from two step-record databases through StatisticHelper. setData or
 * prLoadData loads the month for an index, fills in the bars, hides the days past the month's end
 * and then jumps to one end of the row. The scroll callbacks track the direction of travel and
 * whether the view sits at an edge. On finger-up, a drag that stays pinned at an edge reports a
 * page change to the OnScrollChangeListener. A bar touch without scrolling instead opens a
 * ChartDialogHelper bubble, using the value and height that the bar passed in through
 * OnScreenListener.
 */
package com.zenlalio.android.common.ui.flippage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.StepDetailDbHelper;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.StatisticHelper;
import com.zenlalio.android.health.util.StringUtils;

import java.util.List;

public class ChartHorizontalscrollview extends HorizontalScrollView
{
    private String tag = "myHorizontalscrollview";

    private Context context;

    private LinearLayout layout;

    /**
     * Bars are indexed by day of month, 1 to 31; slot 0 stays empty so the day number is the array
     * index.
     */
    private ChartItem[] chartItem;

    public static int DIRECTION_UP = 3;

    public static int DIRECTION_DOWN = 4;

    public static int DIRECTION_LEFT = 1;

    public static int DIRECTION_RIGHT = 2;

    /**
     * Last horizontal direction seen by onScrollChanged, starting at DIRECTION_LEFT; on finger-up
     * it picks which page change to report.
     */
    private int direct = DIRECTION_LEFT;

    // View 自带同名接口 (API 23), 这里用本包的
    private com.zenlalio.android.common.ui.flippage.OnScrollChangeListener onScrollListener = null;

    private String userId;

    // 索引
    private int index = 0;

    // 左侧，右侧滚动到最后，静止不动时
    private boolean isScrollPaged = false;

    /**
     * Set while scrolling and cleared on finger-up or by a bar touch, so it tells a drag apart
     * from a tap.
     */
    private boolean isScroll = false;

    /**
     * Value and pillar height reported by the last touched bar, handed to the bubble on finger-up.
     */
    private float caliro = 0;

    private int hight = 0;

    /**
     * True between a bar touch and the next finger-up; a bubble is shown only while it is set.
     */
    private boolean isValid = false;

    /**
     * Result of the last completed loadData; it is kept when a load returns early.
     */
    private StatistItem statistItem;

    public ChartHorizontalscrollview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public ChartHorizontalscrollview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Only this constructor hides the scroll bar and turns off the over-scroll effect; the XML
     * constructors leave both as styled.
     */
    public ChartHorizontalscrollview(Context context)
    {
        super(context);
        this.context = context;
        // 隐藏滚动条
        this.setHorizontalScrollBarEnabled(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        init();
    }

    // 初始化ChartHorizontalscrollview
    private void init()
    {
        // The listener returns false, so touches still reach onTouchEvent.
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }

        });
        // HorizontalScrollView takes a single direct child, so clearing first lets init run again
        // from setIndex.
        this.removeAllViews();
        layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        chartItem = new ChartItem[32];
        for (int i = 1; i <= 31; i++ )
        {
            chartItem[i] = new ChartItem(context);
            // Each bar is 30 dp wide and 160 dp tall, so a 31-day month spans 930 dp.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ShareUtils.dip2px(context,
                30.0F), ShareUtils.dip2px(context,
                160.0F));
            chartItem[i].setLayoutParams(lp);
            chartItem[i].setId(i);
            // A bar touch records its value and height and clears isScroll; onTouchEvent uses
            // these on finger-up to decide whether to show the bubble.
            chartItem[i].setScreenListener(new OnScreenListener()
            {

                @Override
                public void onClickListener(float value, int high)
                {
                    hight = high;
                    caliro = value;
                    isValid = true;
                    isScroll = false;
                }
            });

            layout.addView(chartItem[i]);
        }
        this.addView(layout);
        // Here the user id is only used as the null check in loadData.
        userId = AppConfig.getUserInfoLocation(context).mUserID;
    }

    /**
     * Loads the month for index and redraws all bars; days past the month's length are GONE, so a
     * 30-day month shows bars 1 to 30. A direction of 2 (DIRECTION_RIGHT) scrolls to the start;
     * any other value scrolls to x 2280.
     */
    public void setData(int index, int direction)
    {
        int max = getDaysOfmonth(index);
        // Stays 0 for every bar when no statistics have ever been loaded.
        float value = 0f;

        loadData(index);

        for (int i = 1; i <= 31; i++ )
        {
            chartItem[i].setId(i);
            if (statistItem != null)
            {
                value = statistItem.getDays()[i];
            }
            chartItem[i].setCalori(value);
            chartItem[i].setText(StringUtils.friendly_time(context, DateUtils.getYear(index),
                DateUtils.getMonth(index), i));

            if (i <= max)
            {
                chartItem[i].setVisibility(View.VISIBLE);
            }
            else
            {
                chartItem[i].setVisibility(View.GONE);
            }
        }

        if (direction == 2)
        {
            // Posted rather than run at once, so the scroll is applied on a later pass of the UI
            // thread, after the bars have been updated.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 滚动到最左边
                    scrollTo(0, 0);
                }
            });

        }
        else
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 滚动到最右边
                    scrollTo(2280, 0);
                }
            });
        }
        this.invalidate();
    }

    /**
     * Replaces statistItem with the month's statistics: StatisticHelper.getData builds it from the
     * StepOLDbHelper records, and getSpeed merges the StepDetailDbHelper records into it. With no
     * user id it returns early and leaves the previous statistItem, so the callers then draw the
     * old values.
     */
    private void loadData(int index)
    {
        if (userId == null)
        {
            LogUtils.d(tag, "\ufffd\ufffd\u01f0\ufffd\u00fb\ufffd\ufffd\ufffdnull");
            return;
        }

        int year = DateUtils.getYear(index);
        int month = DateUtils.getMonth(index);

        // 得到该月数据库记录
        String userID = AppConfig.getUserInfoLocation(context).mUserID;
        List<StepRecord> records1 = StepOLDbHelper.getInstance(context).queryAll(userID,
            StringUtils.getString(year), StringUtils.getString(month));
        List<StepRecord> records2 = StepDetailDbHelper.getInstance(context).queryAll(userID,
            StringUtils.getString(year), StringUtils.getString(month));
        statistItem = StatisticHelper.getData(records1);
        StatisticHelper.getSpeed(records2, statistItem);
    }

    // 预加载月数据
    public void prLoadData(int index, int direction)
    {
        int max = getDaysOfmonth(index);
        float value = 0f;
        loadData(index);

        for (int i = 1; i <= 31; i++ )
        {
            chartItem[i].setId(i);
            if (statistItem != null)
                value = statistItem.getDays()[i];
            chartItem[i].setCalori(value);
            chartItem[i].setText(StringUtils.friendly_time(context, DateUtils.getYear(index),
                DateUtils.getMonth(index), i));

            if (i <= max)
            {
                chartItem[i].setVisibility(View.VISIBLE);
            }
            else
            {
                chartItem[i].setVisibility(View.GONE);
            }
        }

        if (direction == 2)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 滚动到最左边
                    scrollTo(0, 0);
                }
            });

        }
        else
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 滚动到最右边
                    scrollTo(2280, 0);
                }
            });
        }
        this.invalidate();
    }

    // 根据月数据记录统计
    public StatistItem getStatistItem()
    {
        return statistItem;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Never intercepts, so touches are dispatched to the child bars and their pillar
        // listeners.
        return false;
    }

    /**
     * Runs as the view scrolls; it sets isScroll and flags isScrollPaged only at the right end
     * while moving right or at x 0 while moving left, so at x 0 after moving right the flag stays
     * false.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        isScroll = true;
        // 右边末尾
        if ((getScrollX() + this.getWidth() >= computeHorizontalScrollRange()) &&
            direct == DIRECTION_RIGHT)
        {
            isScrollPaged = true;
        }
        // 左边末尾
        else if ((getScrollX()) == 0 && direct == DIRECTION_LEFT)
        {
            isScrollPaged = true;
        }
        else
        {
            isScrollPaged = false;
        }
    }

    // 滑动监听
    public void setOnScrollChangeListener(com.zenlalio.android.common.ui.flippage.OnScrollChangeListener listener)
    {
        this.onScrollListener = listener;
    }

    // 移动的方向，距离
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!(oldl <= l && (oldl >= 0)))
        {
            direct = DIRECTION_LEFT;
        }
        else if (l > oldl)
        {
            direct = DIRECTION_RIGHT;
        }
    }

    // 监听触屏事件，切换到其他页面
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int x = (int) event.getX();
        final int i = (int) event.getY();
        // isEnd is set for touches more than 325 dp from the view's left edge and is passed to the
        // bubble.
        int dpX   = ShareUtils.px2dip(context, x);
        boolean isEnd = false;
        if(dpX > 325){
            isEnd = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // 当滚动到最左侧或最右侧，向*方向继续滚动时。
            if (onScrollListener != null && isScrollPaged && isScroll)
            {
                if (direct == DIRECTION_LEFT)
                {
                    // 加载左侧数据
                    this.onScrollListener.onPageChange(DIRECTION_LEFT);
                }
                else if (direct == DIRECTION_RIGHT)
                {
                    // 加载右侧数据
                    this.onScrollListener.onPageChange(DIRECTION_RIGHT);
                }
            }

            // 点击柱形且未滚动时，显示热量气泡
            if (isScroll == false && isValid == true)
            {
                // The bubble gets the touched bar's value, the touch x in pixels, the pillar
                // height value and isEnd.
                ChartDialogHelper h = new ChartDialogHelper(context, caliro, x, hight, isEnd);
                
                h.show();
                caliro = 0;
            }

            // Both flags reset on every finger-up, so each gesture is judged afresh.
            isScroll = false;
            isValid = false;
        }

        return super.onTouchEvent(event);
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Runs init again, which rebuilds all 31 bars with no values; setData or prLoadData must be
     * called afterwards to show data.
     */
    public void setIndex(int index)
    {
        this.index = index;
        this.init();
    }

    /**
     * Day count of the month the index maps to through DateUtils; for example, 28 or 29 for
     * February.
     */
    private int getDaysOfmonth(int index)
    {
        int year = DateUtils.getYear(index);
        int month = DateUtils.getMonth(index);
        return DateUtils.getDaysByYearMonth(year, month);
    }

}
