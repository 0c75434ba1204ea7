/*
 * Hosts one chart view and tracks which month it shows, as an offset from the current month. Page
 * turns reported by the chart's scrolling move the offset back or forward. Each move, and the
 * first call from setOnChangeListener, goes through showMonth. showMonth loads the chart and
 * passes that month's statistics, tagged with the offset, to the listener.
 */
package com.zenlalio.android.common.ui.flippage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * 按月翻页的卡路里图表: 滚到图表一端再继续滚动时, 换到前一个月或后一个月,
 * 并把该月的统计 (带月份索引) 交给 OnScreenChangeListener
 */
public class FlipPageWidget extends FrameLayout
{
    private ChartHorizontalscrollview chart;

    private OnScreenChangeListener onChangeListener;

    // 月份索引: 0 为当前月, -1 为上个月
    private int index = 0;

    public FlipPageWidget(Context context)
    {
        this(context, null);
    }

    public FlipPageWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        chart = new ChartHorizontalscrollview(context);
        // View 自带同名接口, 这里用本包的
        chart.setOnScrollChangeListener(new com.zenlalio.android.common.ui.flippage.OnScrollChangeListener()
        {
            @Override
            public void onPageChange(int direct)
            {
                if (direct == ChartHorizontalscrollview.DIRECTION_LEFT)
                {
                    // There is no lower bound: from -2 a left turn goes to -3.
                    showMonth(index - 1, direct);
                }
                // 没有比当前月更后的月份
                else if (direct == ChartHorizontalscrollview.DIRECTION_RIGHT && index < 0)
                {
                    // From -1 a right turn returns to 0; at 0 it is ignored.
                    showMonth(index + 1, direct);
                }
            }
        });
        addView(chart);
    }

    // 设置监听, 并交给它当前月的统计
    public void setOnChangeListener(OnScreenChangeListener listener)
    {
        onChangeListener = listener;
        showMonth(index, ChartHorizontalscrollview.DIRECTION_LEFT);
    }

    private void showMonth(int monthIndex, int direction)
    {
        // The index is stored before the chart is loaded, even when no listener is set.
        index = monthIndex;
        chart.setData(index, direction);

        StatistItem item = chart.getStatistItem();
        if (item == null)
        {
            // A chart with no statistics still reports an empty month.
            item = new StatistItem();
            item.init();
        }
        item.setIndex(index);
        if (onChangeListener != null)
        {
            onChangeListener.onScreenChange(item);
        }
    }
}
