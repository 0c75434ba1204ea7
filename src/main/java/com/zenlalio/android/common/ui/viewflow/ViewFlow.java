package com.zenlalio.android.common.ui.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ScrollView pager that FlowIndicator names, with the listener of its screen switches;
 * StatusExpandAdapter's group holder only keeps a field of it.
 */
public class ViewFlow extends ScrollView {

    /**
     * Called when the flow has switched to another screen.
     */
    public interface ViewSwitchListener {
        public void onSwitched(View view, int position);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
