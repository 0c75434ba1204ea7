package com.zenlalio.android.health;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalrelor.uac.android.api.Zalrelor;
import com.zenlalio.android.health.activities.LoadingActivity;
import com.zenlalio.android.health.component.ComponentFactory;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.record.StepManager;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.widget.BirthdayChoiceView;
import com.zenlalio.android.health.widget.ChoiceView;
import com.zenlalio.android.health.widget.SexChoiceView;
import com.zenlalio.android.health.zalrelor.ZalreLorInfo;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * A new process for the app: the singletons that earlier runs in this JVM left (each
     * holding that run's application) are dropped, and the application forgets what it
     * held in memory.
     */
    public static void newProcess() {
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "mCoolInfo", new ZalreLorInfo());
        for (Class<?> holder : new Class<?>[] { RecordManager.class, UserManager.class, StepManager.class,
                PictureManager.class, BaseUserInfoDbHelper.class }) {
            ReflectionHelpers.setStaticField(holder, "mInstance", null);
        }
        for (String manager : new String[] { "mUserManager", "mRecordManger", "mPictureManager" }) {
            ReflectionHelpers.setStaticField(ComponentFactory.class, manager, null);
        }
        ReflectionHelpers.setStaticField(NetworkStateReceiver.class, "mObserverArray", null);
        ReflectionHelpers.setStaticField(Zalrelor.class, "coolclouds", new HashMap<String, Zalrelor>());
        ReflectionHelpers.setStaticField(LoadingActivity.class, "mLoadingPageShowing", false);
    }

    /** @return the main window of the started app */
    public static Activity startApp() throws Exception {
        Activity screen = launch();
        screen.findViewById(R.id.license_accept_btn).performClick();

        screen = follow(null);
        giveProfile(screen);
        screen.findViewById(R.id.user_info_next).performClick();
        screen.findViewById(R.id.user_info_skip_login).performClick();
        return follow(null);
    }

    /** A first start on a new phone, the server beside the app: @return the licence page */
    public static Activity launch() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        server.StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Gives the first-run profile page a new user's answers. */
    public static void giveProfile(Activity screen) {
        ((SexChoiceView) screen.findViewById(R.id.user_edit_info_sex)).setSexChoice(1);
        ((BirthdayChoiceView) screen.findViewById(R.id.user_edit_info_birthday)).setBirthDay(1985, 6, 15);
        ((ChoiceView) screen.findViewById(R.id.user_info_stature)).setData(172);
        ((ChoiceView) screen.findViewById(R.id.user_info_weight)).setData(64);
    }

    /** The app started again in a new process: @return its splash, the background work begun */
    public static Activity restartApp() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The app started again, its splash passed: @return its main window */
    public static Activity restartToMain() throws Exception {
        restartApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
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

    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        runUntil("the app finished its work in time", done);
    }

    /**
     * Runs the main looper while the app's worker threads and the server do their part, until
     * done says so (at most 10 s of real time, also where the app's clock is Robolectric's).
     */
    public static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = Instant.now().toEpochMilli() + 10000;
        while (!done.getAsBoolean() && Instant.now().toEpochMilli() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Asserts that no message in the log holds text (what the app sends only encrypted). */
    public static void assertNotLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(text));
        }
    }

    /** Taps a bar's menu button, then the menu's row at position. */
    public static void pickMenuItem(View menuButton, int position) {
        menuButton.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
