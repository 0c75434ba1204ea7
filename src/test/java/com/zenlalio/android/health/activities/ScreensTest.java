/*
 * Opens each screen of the app under Robolectric, either from an intent the app itself started,
 * read back from the shadow application, or from a hand-built intent that carries its opener's
 * extras. open resolves an intent to its activity class through the package manager, builds it
 * through setup and drains the main looper. openStarted adds three checks: something was started,
 * it is the expected class, and it is not finishing. Started intents are consumed one at a time,
 * so each click must be followed by its openStarted before the next.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.UIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Each screen of the jobs opens from where the app starts it, with no resource or view
 * missing; a screen reached through the hub or a server opens with the intent its opener sends.
 */
@RunWith(HealthTestRunner.class)
public class ScreensTest {

    /**
     * Used for package-manager resolution and for the shadow that records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** the app's process starts afresh, its server beside it */
    @Before
    public void setUp() throws Exception {
        AppStart.newProcess();
        // Started before any screen opens, so screens that reach the server while they start have
        // it running.
        server.StandInServer.start();
        // Granted up front so screens that read phone state have the permission without a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private Activity open(Intent intent) throws Exception {
        // resolveActivity returns null when no declared activity matches, and getClassName then
        // throws; an undeclared screen therefore fails here.
        String name = intent.resolveActivity(app.getPackageManager()).getClassName();
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        // Runs the work the screen posted during setup, so errors in it surface while that screen
        // is opened.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** opens the screen the app has just started */
    private Activity openStarted(Class<? extends Activity> screen) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call takes the next one;
        // null means nothing was started since the last call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", intent);
        Activity activity = open(intent);
        assertEquals(screen, activity.getClass());
        // A screen that finishes itself while starting, for instance over a missing extra, fails
        // here.
        assertFalse(screen.getSimpleName() + " stays", activity.isFinishing());
        return activity;
    }

    private static Intent view(String screen) {
        // A VIEW intent naming the screen by package and class, as an outside opener would build
        // it.
        return new Intent(Intent.ACTION_VIEW).setClassName("com.zenlalio.android.health",
                "com.zenlalio.android.health.activities." + screen);
    }

    /**
     * Adds the result through RecordManager for user "u1", with only the one value in its
     * ContentValues.
     */
    private void addRecord(int type, String key, int value) {
        ContentValues info = new ContentValues();
        info.put(key, value);
        RecordManager.getInstance(app).addRecord(type, "u1", info);
    }

    @Test
    public void theMainWindowOpensTheTestsHelpProfileAndResults() throws Exception {
        MainActivity main = (MainActivity) open(new Intent(app, MainActivity.class));

        // The ECG, alcohol and AQI tiles all lead first to HubConnectHelpActivity; only the step
        // tile opens its own screen directly.
        main.findViewById(R.id.function_ecg).performClick();
        openStarted(HubConnectHelpActivity.class);
        main.findViewById(R.id.function_alcohol).performClick();
        openStarted(HubConnectHelpActivity.class);
        main.findViewById(R.id.function_aqi).performClick();
        openStarted(HubConnectHelpActivity.class);
        main.findViewById(R.id.function_step).performClick();
        openStarted(StepMainActivity.class);

        // Every field is filled, "api" with the int 80 and the rest with "10", so PolluteActivity
        // finds each value it reads in data_bundle.
        Bundle weather = new Bundle();
        weather.putInt("api", 80);
        for (String key : new String[] {"city", "time", "pm2_5", "pm10", "co", "no2", "o3", "so2"}) {
            weather.putString(key, "10");
        }
        open(view("PolluteActivity").putExtra("data_bundle", weather));

        // A stored profile is set before showUserInfo, which then starts UserInfoActivity.
        AppConfig.setUserBaseInfo(app, "64", User.transformBirthDay(1985, 5, 15), "172", User.SEX_MALE);
        UIHelper.showUserInfo(main);
        openStarted(UserInfoActivity.class);

        addRecord(RecordManager.RECORD_TYPE_CARDIOGRAPH, "hr_value", 72);
        addRecord(RecordManager.RECORD_TYPE_ALCOHOL, "alcohol_value", 1);
        ListView flow = (ListView) main.findViewById(R.id.flow_list);
        // The later-added alcohol result is row 0 and the ECG row 1, as the expected screens show;
        // a null view is enough for the click listener to get the position.
        flow.performItemClick(null, 0, 0);
        openStarted(AlcoholResultActivity.class);
        flow.performItemClick(null, 1, 0);
        openStarted(EsResultActivity.class);
    }

    @Test
    public void helpOpensItsPagesAndFeedback() throws Exception {
        MainActivity main = (MainActivity) open(new Intent(app, MainActivity.class));
        // commitNow attaches HelpFragment at once, so its list is found on the next line.
        main.getFragmentManager().beginTransaction().add(R.id.main_content, new HelpFragment()).commitNow();
        ListView rows = (ListView) main.findViewById(R.id.listview);
        assertEquals(5, rows.getCount());
        for (int row = 0; row < 5; row++) {
            rows.performItemClick(null, row, row);
            // Of the five help rows, row 3 opens feedback and the others open
            // VersionIntroActivity.
            openStarted(row == 3 ? HealthFeedbackActivity.class : VersionIntroActivity.class);
        }
    }

    @Test
    public void theHubScreensOpenWithTheIntentsOfTheirOpeners() throws Exception {
        // Each combination of start_test_entry and step_entry is one that an opener sends.
        open(view("StartTestActivity").putExtra("start_test_entry", 0).putExtra("step_entry", 0));
        open(view("StartTestActivity").putExtra("start_test_entry", 1).putExtra("step_entry", 0));
        open(view("StartTestActivity").putExtra("start_test_entry", 2).putExtra("step_entry", 1));
        open(view("AQActivity").putExtra("start_test_entry", 6));
        open(view("CardiographActivity").putExtra("user_id", "1010004"));
        open(view("AlcoholActivity").putExtra("user_id", "1010004"));
        open(view("HubCalibrateActivity"));
        open(view("AlcoholTestActivity"));
    }

    @Test
    public void theStepMenuAndTheWorkoutOpenTheirScreens() throws Exception {
        // Set before the step screen opens, so it starts as for a logged-in user.
        AppConfig.setLoginPreference(app, true);
        StepMainActivity steps = (StepMainActivity) open(view("StepMainActivity").putExtra("start_test_entry", 2));
        // A MenuBuilder filled by onCreateMenu stands in for the screen's menu; its items line up
        // by index with screens.
        Menu menu = new MenuBuilder(steps);
        steps.onCreateMenu(menu);
        Class<?>[] screens = {StepAchieActivity.class, StepStatisticActivity.class, SetGoalActivity.class,
                StepObtainAchieActivity.class, StepDeviceActivity.class, StepStart.class};
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            // Each menu item is handed to showSetGoal, and the screen started must be the one at
            // the same index.
            UIHelper.showSetGoal(menu.getItem(i), steps);
            openStarted(screens[i].asSubclass(Activity.class));
        }

        open(view("StepStartWaitingActivity"));
        // Advancing the clock three seconds lets the waiting screen's delayed start of
        // StepMainStart run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        openStarted(StepMainStart.class);
        open(new Intent(app, StepMapMainStart.class).putExtra("kilo", 1.2f).putExtra("pace", 360000L));
        open(new Intent(app, StepNewRecord.class));
        ((AppContext) app).setCurrentDetailItem(new StepRecord());
        UIHelper.showStepDetail(app);
        openStarted(StepDetailActivity.class);
    }
}
