package com.zenlalio.android.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenlalio.android.health.activities.LoadingActivity;
import com.zenlalio.android.health.activities.MainActivity;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.widget.SlidingMenu;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's start, through AppStart (the start command). */
@RunWith(HealthTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** the app's process starts afresh */
    @Before
    public void setUp() {
        AppStart.newProcess();
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Licence, profile and skip login lead to the main window: its menu of tests open at the
     * first showing, an empty flow. The next start shows the splash for 2 s, then the main window.
     */
    @Test
    public void firstStartEndsOnTheMainWindowAndTheNextPassesTheSplash() throws Exception {
        Activity main = AppStart.startApp();
        assertTrue(main instanceof MainActivity);

        BaseUserInfo profile = AppConfig.getBaseUserInfo(app);
        assertEquals(1, profile.getSex());
        assertEquals("172", profile.getStature());
        assertEquals("64", profile.getWeight());
        assertTrue(profile.getBirthday().startsWith("1985"));

        View menu = main.findViewById(R.id.main_menu);
        assertTrue(((SlidingMenu) menu.getParent()).isOpen());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.function_ecg).getVisibility());
        assertEquals(0, ((ListView) main.findViewById(R.id.flow_list)).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.flow_empty).getVisibility());

        Activity splash = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeclinedLicenceClosesTheApp() {
        Activity licence = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup().get();
        licence.findViewById(R.id.license_dialog_title).performClick();
        assertTrue(licence.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
