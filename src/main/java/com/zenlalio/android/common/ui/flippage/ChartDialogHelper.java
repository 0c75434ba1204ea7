/*
 * Shows a chart tap's calorie value in a small bubble dialog placed near the tapped point. Only
 * the five-argument constructor builds content: it inflates the bubble layout and fills in the
 * text. It picks the right-pointing background when isEnd is set, then shifts the window by the
 * given coordinates plus fixed offsets. The other two constructors only store the context.
 */
package com.zenlalio.android.common.ui.flippage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.StringUtils;

public class ChartDialogHelper extends Dialog{

    private Context mContext;
    
    private LayoutInflater mInflater;

    protected RelativeLayout mContainView;
    
    private View view;
    
    private RelativeLayout bubbleLayout;
    
    private TextView bubbleTxt;
    
    /**
     * These three offsets are passed through ShareUtils.dip2px before they reach the window, as
     * are y but not x.
     */
    private static int BUBBLE_TOP_PADDING = 55;
    private static int BUBBLE_LEFT_PADDING = -170;
    private static int MAX_CHART_HIGHT = 120;
    
    public ChartDialogHelper(Context context, Boolean cancelable, Boolean isEnd, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable.booleanValue(), cancelListener);
        mContext = context;
    }

    /**
     * Sets no content view, unlike the five-argument constructor.
     */
    public ChartDialogHelper(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    public ChartDialogHelper(Context context, float calori, int x, int y, boolean isEnd) {
        super(context, R.style.ChartDialog);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.step_statisc_chart_dialog, null);
        bubbleLayout = (RelativeLayout) view.findViewById(R.id.bubble_layout);
        bubbleTxt = (TextView) view.findViewById(R.id.chart_bubble_name);
        bubbleTxt.setText(StringUtils.getFormat(calori) + mContext.getString(R.string.step_calorie));
        
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        
        // Without isEnd the inflated layout keeps its own background.
        if(isEnd){
            bubbleLayout.setBackgroundResource(R.drawable.step_stastic_bubble_right_bg);
        }
        // The x argument is added unconverted, while y below goes through dip2px.
        lp.x = ShareUtils.dip2px(context, BUBBLE_LEFT_PADDING) + x;
        // Top padding plus chart height gives 175 before conversion, and the converted y is
        // subtracted from it, so a taller point gets a smaller lp.y.
        lp.y = ShareUtils.dip2px(context, BUBBLE_TOP_PADDING + MAX_CHART_HIGHT) - ShareUtils.dip2px(mContext, y);
        // The edited attributes only apply to the window once they are written back here.
        this.getWindow().setAttributes(lp);
        
        super.setContentView(view);
    }

}
