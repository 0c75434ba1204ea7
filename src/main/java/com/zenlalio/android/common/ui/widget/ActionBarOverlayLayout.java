/*
 * FrameLayout subclass that adds no behaviour and only passes its two constructors through to the
 * superclass.
 */
package com.zenlalio.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActionBarOverlayLayout extends FrameLayout {

    private String TAG = "ActionBarOverlayLayout";

    public ActionBarOverlayLayout(Context context) {
        super(context);

    }

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
