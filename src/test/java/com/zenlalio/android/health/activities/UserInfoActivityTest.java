package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ZalrelorTest;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.RegistLoginDbHelper;
import com.zenlalio.android.health.widget.ChoiceView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** Sign-in from the main window's profile, the profile on the server, logout. */
@RunWith(HealthTestRunner.class)
public class UserInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = (MainActivity) AppStart.startApp();
    }

    static UserInfoActivity openProfile(MainActivity main) throws Exception {
        AppStart.pickMenuItem(main.findViewById(R.id.action_bar).findViewById(R.id.expand_view), 0);
        return (UserInfoActivity) AppStart.follow(null);
    }

    /**
     * Signs in through the profile's button; for the cool cloud the test plays the login
     * page's part (pageForm), Sina Weibo and QQ sign in through the Frontia stand-in.
     */
    static void signIn(MainActivity main, int button, String pageForm) throws Exception {
        UserInfoActivity profile = openProfile(main);
        profile.findViewById(button).performClick();
        if (pageForm != null) {
            ZalrelorTest.signInOnPage(pageForm);
        }
        // the user is registered on the server before anything else of theirs is sent
        RegistLoginDbHelper regists = RegistLoginDbHelper.getInstance(main);
        AppStart.runUntil(() -> profile.isFinishing() && "0".equals(regists.getAllRegist(Build.MODEL).getSync()));
        assertTrue(AppConfig.getLoginPreference(main));
    }

    /** The profile shows the signed-in user; its logout leaves the guest. */
    static void logout(MainActivity main, String name) throws Exception {
        UserInfoActivity profile = openProfile(main);
        assertEquals(name, ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        profile.findViewById(R.id.user_info_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.runUntil(() -> profile.isFinishing());
        assertFalse(AppConfig.getLoginPreference(main));
        assertEquals("guest", AppConfig.getUserInfoLocation(main).mUserID);
    }

    /** A new weight saved on leaving the profile reaches the server under the user's channel and id. */
    private String weightOnTheServer(String channel) throws Exception {
        UserInfoActivity profile = openProfile(main);
        ((ChoiceView) profile.findViewById(R.id.user_info_weight)).setData(70);
        profile.findViewById(R.id.action_bar_up_layout).performClick();
        StandInServer server = StandInServer.start();
        String user = channel + "_" + AppConfig.getUserInfoLocation(app).mUserID;
        AppStart.runUntil(() -> server.getUserInfo(user) != null);
        AppStart.assertNotLogged("setUserinfo");
        return new JSONObject(server.getUserInfo(user)).getString("weight");
    }

    @Test
    public void coolCloudLoginThenTheEditedProfileIsOnTheServerAndLogout() throws Exception {
        signIn(main, R.id.cool_cloud_user, "username=ann&nickname=Ann");
        assertEquals("70", weightOnTheServer("coolyun"));
        logout(main, "Ann");
    }

    @Test
    public void weiboLoginThroughFrontiaTakesTheSameChain() throws Exception {
        signIn(main, R.id.sina_weibo_user, null);
        assertEquals("70", weightOnTheServer("sina_weibo"));
        logout(main, "SINAWEIBO user");
    }

    /** The profile closed while its cool-cloud sign-in page is open: the sign-in still completes. */
    @Test
    public void aSignInEndedAfterTheProfileClosedStillCompletes() throws Exception {
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        profile.get().findViewById(R.id.cool_cloud_user).performClick();
        profile.pause().stop().destroy();
        ZalrelorTest.signInOnPage("username=eve&nickname=Eve");
        AppStart.runUntil(() -> AppConfig.getLoginPreference(app));
        assertEquals("Eve", AppConfig.getUserInfoLocation(app).mUserNickName);
    }
}
