package com.zenlalio.android.health;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenlalio.android.health.widget.BirthdayChoiceView;
import com.zenlalio.android.health.widget.ChoiceView;
import com.zenlalio.android.health.widget.SexChoiceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): Robolectric is the host. It creates the application of the
 * manifest (AppContext), the stand-in server is started beside it, and the manifest's launcher
 * activity is started; then each activity the app starts is started in turn, as Android does,
 * with the main looper run. A run is a first start on a new phone, and nothing can be tapped
 * here, so the first-run pages get a new user's answers: the licence accepted, a profile given,
 * login skipped. The app ends on its main window.
 *
 * Run (as root: the server listens on ports 80 and 443): mvn -B test -Dtest=AppStart
 */
@RunWith(HealthTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = startApp();
        System.out.println("Cool Health is on " + screen.getClass().getName());
    }

    /** @return the main window of the started app */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen.findViewById(R.id.license_accept_btn).performClick();

        screen = follow(null);
        ((SexChoiceView) screen.findViewById(R.id.user_edit_info_sex)).setSexChoice(1);
        ((BirthdayChoiceView) screen.findViewById(R.id.user_edit_info_birthday)).setBirthDay(1985, 6, 15);
        ((ChoiceView) screen.findViewById(R.id.user_info_stature)).setData(172);
        ((ChoiceView) screen.findViewById(R.id.user_info_weight)).setData(64);
        screen.findViewById(R.id.user_info_next).performClick();
        screen.findViewById(R.id.user_info_skip_login).performClick();
        return follow(null);
    }

    /**
     * Starts the activity of intent (if any), then each one started after it; returns the
     * last started.
     */
    public static Activity follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = null;
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        while (intent != null) {
            String name = intent.resolveActivity(app.getPackageManager()).getClassName();
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }
}
