/*
 * Walks the first-run pages and the main paths out of the main window with real touch events. At
 * each step it checks that the control is visible, has a size and lies entirely on the screen.
 * shown does the check, tap sends a down-up pair at the control's middle through its root view,
 * and AppStart.follow picks up the activity each tap started. Native graphics mode and a fixed
 * screen qualifier give measured layout and real drawing, so sizes and positions come from
 * laid-out views. Earlier activities stay alive after follow moves on, so the test returns to
 * views of main and step without navigating back.
 */
package com.zenlalio.android.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenlalio.android.health.activities.HealthFeedbackActivity;
import com.zenlalio.android.health.activities.HubConnectHelpActivity;
import com.zenlalio.android.health.activities.MainActivity;
import com.zenlalio.android.health.activities.StepMainActivity;
import com.zenlalio.android.health.activities.StepStart;
import com.zenlalio.android.health.activities.StepStatisticActivity;
import com.zenlalio.android.health.activities.UserInfoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ways in from the first screen, by touch on a phone of 360 by 740 dp: each control on the
 * way is shown whole on the screen, has a size, and takes the touch given at its middle.
 */
@RunWith(HealthTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TouchWalkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachControlOnTheWayInIsOnTheScreenAndTakesATouch() throws Exception {
        // launch returns the licence page, whose accept button is tapped by touch.
        tap(AppStart.launch().findViewById(R.id.license_accept_btn));

        Activity profile = AppStart.follow(null);
        for (int id : new int[] { R.id.user_edit_info_sex, R.id.user_edit_info_birthday, R.id.user_info_stature,
                R.id.user_info_weight }) {
            // These are only checked for being shown; giveProfile then sets their values directly,
            // not by touch.
            shown(profile.findViewById(id));
        }
        AppStart.giveProfile(profile);
        tap(profile.findViewById(R.id.user_info_next));
        tap(profile.findViewById(R.id.user_info_skip_login));
        Activity main = AppStart.follow(null);
        assertEquals(MainActivity.class, main.getClass());

        tap(main.findViewById(R.id.function_ecg));
        // The ECG entry is expected to open the hub help page, and the main window's views are
        // reused afterwards.
        assertEquals(HubConnectHelpActivity.class, AppStart.follow(null).getClass());
        tap(main.findViewById(R.id.function_step));
        Activity step = AppStart.follow(null);
        assertEquals(StepMainActivity.class, step.getClass());
        shown(step.findViewById(R.id.bottombar_item2));
        tap(step.findViewById(R.id.bottombar_expand_view));
        // The bottom bar's expand control opens a popup whose second row leads to statistics.
        tapMenuRow(1);
        Activity statistics = AppStart.follow(null);
        assertEquals(StepStatisticActivity.class, statistics.getClass());
        // The text view inside the distance item, not the item itself.
        shown(statistics.findViewById(R.id.step_statis_distance).findViewById(R.id.content_text_view));
        // Back on the step window's bottom bar, with the statistics activity left as it is.
        tap(step.findViewById(R.id.bottombar_item2));
        Activity start = AppStart.follow(null);
        assertEquals(StepStart.class, start.getClass());
        shown(start.findViewById(R.id.start_btn));
        tap(start.findViewById(R.id.step_set_type));
        // The most recent dialog, the one opened by the set-type tap.
        Dialog types = ShadowDialog.getLatestDialog();
        tap(types.findViewById(R.id.exit_btn));
        // The exit button must close the dialog.
        assertFalse(types.isShowing());

        // the menu, open at the first showing, closes by a touch on the content's edge
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // A touch one pixel in from the right edge and halfway down, in screen pixels, sent to the
        // decor view.
        touch(main.getWindow().getDecorView(), screen.widthPixels - 1, screen.heightPixels / 2);
        // Draws frames so that any slide started by that touch moves on before the action bar is
        // tapped.
        showFrames(main.getWindow().getDecorView());
        tap(main.findViewById(R.id.action_bar).findViewById(R.id.expand_view));
        tapMenuRow(0);
        Activity user = AppStart.follow(null);
        assertEquals(UserInfoActivity.class, user.getClass());
        for (int id : new int[] { R.id.cool_cloud_user, R.id.sina_weibo_user, R.id.qq_user, R.id.user_info_weight }) {
            shown(user.findViewById(id));
        }

        tap(main.findViewById(R.id.action_bar).findViewById(R.id.expand_view));
        tapMenuRow(1);
        ListView help = (ListView) main.findViewById(R.id.listview);
        // The fourth laid-out row of the help list. getChildAt counts only rows that exist on
        // screen, so at least four must be visible.
        tap(help.getChildAt(3));
        Activity feedback = AppStart.follow(null);
        assertEquals(HealthFeedbackActivity.class, feedback.getClass());
        for (int id : new int[] { R.id.ratingbar_feedback_level, R.id.et_feedback_suggest, R.id.bt_feedback_send }) {
            shown(feedback.findViewById(id));
        }
    }

    /** @return view, after checking that it is shown whole on the screen with a size */
    private static View shown(View view) {
        // Uses the resource entry name when the view has an id, for readable failure messages;
        // views without an id (-1) fall back to toString.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        // The bounds are compared with the display size in pixels, so a view clipped at any edge
        // fails even when isShown is true.
        assertTrue(name + " is on the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
        return view;
    }

    /** Touches the middle of view as a finger does, once it is shown whole on the screen. */
    private static void tap(View view) {
        shown(view);
        int[] at = new int[2];
        // Window coordinates, not screen ones, because the events go to the root view, which reads
        // them in its own space.
        view.getLocationInWindow(at);
        // The middle of the view: for example, a 100 by 40 px view at (20, 300) is touched at (70,
        // 320).
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A touch down and up at x, y of a window; the main looper runs as long as a tap takes. */
    private static void touch(View window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Both events share one time stamp and meta state 0, so down and up come at the same
            // instant and point.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // 500 ms of looper time lets posted work run before the next step, such as the click a
        // view performs after ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the row at position of the popup menu just shown. */
    private void tapMenuRow(int position) {
        // getChildAt needs the popup's list laid out; the row is tapped by touch like every other
        // control.
        tap(((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(position));
    }

    /** Draws the window's frames for a second, as the screen does while a view slides. */
    private static void showFrames(View window) {
        // The bitmap is sized to the window, so the window must already be laid out with a
        // non-zero size, or createBitmap throws.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            // Each round draws onto a new canvas over the same bitmap, then moves the looper 16
            // ms; 60 rounds make 960 ms.
            window.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
