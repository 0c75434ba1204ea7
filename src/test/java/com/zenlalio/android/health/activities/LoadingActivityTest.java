package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.StepRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The background work that a start begins. */
@RunWith(HealthTestRunner.class)
public class LoadingActivityTest {

    /**
     * Every helper here acts on this one application, so receivers, providers and preferences are
     * shared across the steps of a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's network goes down or comes back, as the host tells its receivers. */
    private void network(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            // Only the mobile network can report connected; Wi-Fi stays disconnected in both
            // states, so "up" means exactly one connected network.
            boolean connected = up && type == ConnectivityManager.TYPE_MOBILE;
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        // Changing the shadow's network info alone notifies nobody; the app reacts only to this
        // broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** @return the width of the downloaded picture the splash shows, 0 for the built-in logo */
    private static int splashWidth(Activity splash) {
        ImageView logo = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // Anything but a BitmapDrawable counts as the built-in logo and gives 0.
        return logo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * Offline, a signed-in user deletes a workout the server has and records two more; the
     * start after that shows the built-in splash. When the network comes back the two go up,
     * the deleted one goes from the server, and the splash picture comes down. The next start
     * shows that picture, and on a phone without workouts it brings the two down from the server.
     */
    @Test
    public void networkBackRetriesTheUploadsAndDeletesThenStartsShowThePictureAndBringTheHistory()
            throws Exception {
        UserInfoActivityTest.signIn((MainActivity) AppStart.startApp(), R.id.sina_weibo_user, null);
        StepRecord deleted = StepAchieActivityTest.workout(5, 400);
        // The workout must reach the server before the network drops, or the offline delete would
        // have nothing on the server to remove.
        AppStart.runUntil(() -> StepAchieActivityTest.uploaded(deleted));

        network(false);
        // deleted offline: StepMainActivity deletes it here and keeps its id for the server
        StepOLDbHelper.getInstance(app).deleteRecord(deleted);
        // Both steps are needed: the local row goes, and the queued id is what the retry sends to
        // the server.
        AppConfig.setDeleteStepRecordPreference(app, deleted.getRecordId());
        StepRecord walk = StepAchieActivityTest.workout(2, 150);
        StepRecord run = StepAchieActivityTest.workout(6, 450);
        // Offline, no picture has come down yet, so the start shows the logo.
        assertEquals(0, splashWidth(AppStart.restartApp()));
        network(true);
        PictureManager pictures = PictureManager.getInstance(app);
        // All three must hold: both uploads marked, the delete queue emptied, and a loading
        // picture on file.
        AppStart.runUntil(() -> StepAchieActivityTest.uploaded(walk) && StepAchieActivityTest.uploaded(run)
                && AppConfig.getDeleteStepRecordPreference(app).isEmpty()
                && pictures.getValidPicturePathByFeature(PictureManager.PIC_FEATURE_LOADING) != null);

        // Emptying the phone's workouts makes the next start fetch them from the server.
        app.getContentResolver().delete(Health.StepOutLine.CONTENT_URI, null, null);
        // 48 is the downloaded picture's width, not the logo's 0.
        assertEquals(48, splashWidth(AppStart.restartApp()));
        AppStart.runUntil(() -> StepAchieActivityTest.uploaded(walk) && StepAchieActivityTest.uploaded(run));
        // The walk was 2 km, within 0.01.
        assertEquals(2, StepAchieActivityTest.kept(walk.getUserId(), walk.getRecordId()).getMkilometer(), 0.01);
        // The workout deleted on the server does not come back with the history.
        assertNull(StepAchieActivityTest.kept(walk.getUserId(), deleted.getRecordId()));
    }
}
