/*
 * Shows a TopProgressDialog with its slide animation on a bare activity, dismisses it with
 * animation and a callback, then shows it again without animation; the main looper is idled for a
 * second each time so that the animations can run to their end.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenlalio.android.common.ui.base.TopBaseDialog;
import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(HealthTestRunner.class)
public class TopProgressDialogTest {

    @Test
    public void animatedDismissCallsBackAfterTheDialogIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TopProgressDialog dialog = new TopProgressDialog(activity);
        dialog.setMessage("login");
        dialog.setCancelable(false);
        dialog.show(true, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());

        // UserInfoActivity keeps its message after the call and handles it in the callback
        final boolean[] finished = new boolean[2];
        // The callback notes that it ran and whether the dialog was still showing at that moment.
        dialog.dismiss(true, new TopBaseDialog.OnAnimationFinishListener() {
            @Override
            public void onAnimationFinished() {
                finished[0] = true;
                finished[1] = dialog.isShowing();
            }
        });
        // Right after the call nothing has finished: the dialog stays up until the looper runs the
        // animation.
        assertFalse(finished[0]);
        assertTrue(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(finished[0]);
        // The callback saw the dialog already gone, so it runs after the dismissal, not before it.
        assertFalse(finished[1]);
        assertFalse(dialog.isShowing());

        // shown again without sliding, it is back in place
        dialog.show(false, null);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().getDecorView().getTranslationY() == 0);
    }
}
