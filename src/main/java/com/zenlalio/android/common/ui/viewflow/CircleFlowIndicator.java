package com.zenlalio.android.common.ui.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circles under a ViewFlow; StatusExpandAdapter's group holder only keeps a field of it.
 */
public class CircleFlowIndicator extends View {

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
