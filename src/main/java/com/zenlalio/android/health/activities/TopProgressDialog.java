/*
 * Shows a dialog whose only content is a centered text view with a frame animation drawn above the
 * message, sized and colored from resources; show starts the animation and stopAnimation halts it.
 */
package com.zenlalio.android.health.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zenlalio.android.common.ui.base.TopBaseDialog;
import com.zenlalio.android.health.R;

/**
 * 
 * @note 自己的进度条
 */
public class TopProgressDialog extends TopBaseDialog {
    private TextView mMessageView;
    private AnimationDrawable mAnimationDrawable;
    private Resources mResources;

    public TopProgressDialog(Context context) {
        super(context);

        mResources = context.getResources();

        mMessageView = new TextView(context);
        int padding = mResources.getDimensionPixelSize(R.dimen.progress_dlg_padding);
        mMessageView.setPadding(0, padding, 0, padding);
        mMessageView.setGravity(Gravity.CENTER);
        // The cast requires the loading resource to be an animation drawable; this same instance
        // is attached to the view, so show and stopAnimation act on the frames it displays.
        mAnimationDrawable = (AnimationDrawable) mResources.getDrawable(R.drawable.loading);
        mMessageView.setCompoundDrawablesWithIntrinsicBounds(null, mAnimationDrawable, null, null);
        mMessageView.setCompoundDrawablePadding(mResources.getDimensionPixelSize(R.dimen.progress_dlg_top_image_padding));

        mMessageView.setTextColor(mResources.getColor(R.color.common_textview_text_color));
        // Pixel units are used because getDimensionPixelSize already converted the value; the
        // default scaled unit would scale it again.
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mResources.getDimensionPixelSize(R.dimen.progress_dlg_message_text_size));

        setContentView(mMessageView);
    }

    public void setMessage(int resId) {
        mMessageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    /**
     * Halts the frames without hiding the dialog; a later show restarts them.
     */
    public void stopAnimation() {
        mAnimationDrawable.stop();
    }

    public void setTextColor(ColorStateList color) {
        mMessageView.setTextColor(color);
    }

    public void setTextColor(int color) {
        // Wraps one color so every view state uses it.
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void show(boolean needAnimation, TopBaseDialog.OnAnimationFinishListener listener) {
        super.show(needAnimation, listener);

        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }
}
