package com.zenlalio.android.common.ui.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ScrollView pager that drives a FlowIndicator: the indicator follows its scrolling and
 * is told each screen switch.
 */
public class ViewFlow extends ScrollView {

    /**
     * Called when the flow has switched to another screen.
     */
    public interface ViewSwitchListener {
        public void onSwitched(View view, int position);
    }

    private FlowIndicator mIndicator;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        mIndicator.setViewFlow(this);
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            mIndicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    protected void onScreenChanged(int whichScreen, int oldScreen) {
        super.onScreenChanged(whichScreen, oldScreen);
        if (mIndicator != null) {
            mIndicator.onSwitched(getChildAt(whichScreen), whichScreen);
        }
    }
}
