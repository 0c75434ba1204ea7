/*
 * Draws one vertical bar of the chart, stacked from the bottom: a coloured pillar whose height
 * scales with a value, a fixed-width top line, and a date label. setCalori sizes the pillar.
 * Touching the pillar reports its value and height to the OnScreenListener, which must be set
 * before any touch.
 */
package com.zenlalio.android.common.ui.flippage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.ShareUtils;

public class ChartItem extends LinearLayout{
	private Context mContext;
	
	// 得到布局
	private TextView postView;
	
	private TextView lineView;
	
	private TextView textView;
	
    // 表形的宽度
    static private int CHART_PILLARS_WIDTH = 30;
    
    // 左右Padding
    static private int CHART_PADDING_WIDTH = 20;
    
    // 最大的表形高
    static private int MAX_CHART_PILLARS_HIGH = 120;
    
    // 最大热量设置为1000卡
    private static int MAX_CALORI = 1000;
    
    // 当前的索引
    private int id = -1;
    
    // 长及宽度
	private int hight = 0;
	private int width = 0;
	/**
	 * Last value given to setCalori; it is handed to the listener on touch.
	 */
	private float calori = 0f;
	
	private OnScreenListener screenListener;
	
	public ChartItem(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
	    // 设置为垂直方向
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity( Gravity.BOTTOM);
        
	    // 表形布局
        postView = new TextView(mContext);
        postView.setBackgroundColor(mContext.getResources().getColor(R.color.step_static_chart_common_color));
        // The pillar starts 5 dp wide and 5 px tall until setCalori replaces these params.
        LinearLayout.LayoutParams postlp = new LinearLayout.LayoutParams(ShareUtils.dip2px(mContext,5), 5);
        postlp.gravity = Gravity.CENTER_HORIZONTAL;
        postView.setLayoutParams(postlp);
        
        // Reports the current value and height on each touch event. Returning false lets the touch
        // continue, and screenListener must be set before this runs.
        postView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                screenListener.onClickListener(calori, hight);
                return false;
            }
        });
        this.addView(postView);
        
        // 顶边布局
        lineView = new TextView(mContext);
        lineView.setBackgroundColor(mContext.getResources().getColor(R.color.step_static_chart_common_color));
        LinearLayout.LayoutParams  linelp = new LinearLayout.LayoutParams(ShareUtils.dip2px(mContext,CHART_PILLARS_WIDTH), 5);
        linelp.gravity = Gravity.CENTER_HORIZONTAL;
        lineView.setLayoutParams(linelp);
        this.addView(lineView);
        
        // 日期布局
        textView = new TextView(mContext);
        textView.setTextColor(mContext.getResources().getColor(R.color.step_static_common_text_color));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ShareUtils.dip2px(mContext,CHART_PADDING_WIDTH), LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(lp);
        
        //添加动态计算展现的字体大小函数
        TypedValue  outValue = new TypedValue();
        getContext().getResources().getValue(R.dimen.step_stastic_chart_date_text_size, outValue, true);
        int size = (int)TypedValue.complexToFloat(outValue.data);

        textView.setTextSize(size);
        this.addView(textView);
	}

	/**
	 * Keeps the day number in this class's own field without calling View.setId.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	public void setText(String text){
		textView.setText(text);
		this.invalidate();
	}
	

    public void setScreenListener(OnScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    public float getCalori() {
        return calori;
    }

    /**
     * calori的范围
     * calori /1000 = height/120
     * */
    public void setCalori(float calori) {
        this.calori = calori;
        // The value is clamped to MAX_CALORI and cast to int before the integer scaling. For
        // example, 450.7 gives 450*120/1000 = 54, anything over 1000 gives 120, and values under 9
        // give 0.
        this.hight = (int)(calori>MAX_CALORI?MAX_CALORI:calori)*MAX_CHART_PILLARS_HIGH/MAX_CALORI;
        
        // The new params replace the old ones, making the pillar CHART_PADDING_WIDTH dp wide and
        // hight dp tall.
        postView.setLayoutParams(new LinearLayout.LayoutParams(
				ShareUtils.dip2px(mContext,  CHART_PADDING_WIDTH), ShareUtils.dip2px(mContext,hight)));
        this.invalidate();
    }

}
