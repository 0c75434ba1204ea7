package com.zenlalio.android.common.ui.widget;

import android.content.Context;

import com.zenlalio.android.health.activities.TopProgressDialog;

/**
 * The progress dialog the screens show while they prepare a share: the app's
 * TopProgressDialog, shown without sliding.
 */
public class CustomProgressDialog extends TopProgressDialog {

    private CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    @Override
    public void show() {
        show(false, null);
    }
}
