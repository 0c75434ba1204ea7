/*
 * Shows a dialog without a title, pinned to the top of the window at full width. It can animate
 * its decor view's translationY so that it slides down on show and up on dismiss. The private
 * slide runs the animation, and when it ends it dismisses the dialog if asked and then runs the
 * caller's listener. Without animation the listener runs right after the show or dismiss.
 */
package com.zenlalio.android.common.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog at the top of the screen that can slide in and out.
 */
public class TopBaseDialog extends Dialog {

    /**
     * Length of each slide, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 300;

    /**
     * Called when a show or dismiss animation has ended.
     */
    public interface OnAnimationFinishListener {
        public void onAnimationFinished();
    }

    public TopBaseDialog(Context context) {
        super(context);
        // Window features must be requested before content is added, so this call stays in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the dialog, sliding it down from the top when needAnimation.
     */
    public void show(boolean needAnimation, final OnAnimationFinishListener listener) {
        super.show();
        View content = getWindow().getDecorView();
        if (needAnimation) {
            // The view has not been laid out yet, so it is measured with unspecified specs; a 200
            // px result slides translationY from -200 to 0.
            content.measure(0, 0);
            slide(content, -content.getMeasuredHeight(), 0, false, listener);
        } else if (listener != null) {
            listener.onAnimationFinished();
        }
    }

    /**
     * Dismisses the dialog, sliding it up first when needAnimation.
     */
    public void dismiss(boolean needAnimation, final OnAnimationFinishListener listener) {
        View content = getWindow().getDecorView();
        if (needAnimation) {
            // By now the view has been laid out, so its real height is the distance to slide up.
            slide(content, 0, -content.getHeight(), true, listener);
        } else {
            dismiss();
            if (listener != null) {
                listener.onAnimationFinished();
            }
        }
    }

    private void slide(final View content, float from, float to, final boolean dismissAtEnd,
            final OnAnimationFinishListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(content, "translationY", from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissAtEnd) {
                    dismiss();
                    // Resetting the offset keeps a later show(false) from appearing shifted off
                    // the top.
                    content.setTranslationY(0);
                }
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }
        });
        animator.start();
    }
}
