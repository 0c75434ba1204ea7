/*
 * Runs the account SDK's login, user info, score and token flows against the test server and
 * checks each answer the SDK hands to its listeners. One Listener class implements every callback
 * interface and pushes each answer into mResults. next() pumps the main looper while taking from
 * that queue, so tests read answers in the order they arrive. Where the SDK opens its login page,
 * signInOnPage acts for the user: it finds the agent's WebView, submits the form to the server and
 * feeds the redirect back to the WebView's client. Each test uses its own app id and key.
 */
package com.zalrelor.uac.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.comm.SSOAgentActivity;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * The account SDK against the account stand-in server: login through the WAP page
 * (openId by 0907), user info, score, token refresh (0903) and validation (0913).
 */
@RunWith(HealthTestRunner.class)
@Config(application = Application.class)
public class ZalrelorTest {

    private Application mApp;
    // what the SDK's listeners got: a Bundle, an Integer, scores as "total/exchanged/exchangable",
    // an ErrInfo or "cancel"
    private final BlockingQueue<Object> mResults = new LinkedBlockingQueue<Object>();

    /**
     * A new instance is used for each call; it keeps nothing itself, so every answer ends up in
     * the shared queue.
     */
    private final class Listener implements OAuth2.OnAuthListener, Request.OnResponseListener,
            UserInfo.OnUserInfoListener, ScoreInfo.OnTotalScoreListener, ScoreInfo.OnDetailScoreInfoListener,
            ScoreInfo.OnExchangeRateListener {
        public void onDone(Object result) {
            mResults.add(result);
        }

        public void onResponse(Object response) {
            mResults.add(response);
        }

        public void onResult(Bundle userInfo) {
            mResults.add(userInfo);
        }

        /**
         * getTotalScore and getExchangeRate both answer through this int callback, so the queue
         * holds an Integer either way.
         */
        public void onResult(int totalScoreOrRate) {
            mResults.add(totalScoreOrRate);
        }

        /**
         * Formatted as total/exchanged/exchangable, for example 35/5/30.
         */
        public void onResult(int total, int exchanged, int exchangable) {
            mResults.add(total + "/" + exchanged + "/" + exchangable);
        }

        public void onCancel() {
            mResults.add("cancel");
        }

        public void onError(ErrInfo error) {
            mResults.add(error);
        }
    }

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // A server is started for each test; setScore and setExchangeRate below change its data.
        mServer = StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Grants the phone-state permission and sets a device id, so the telephony manager has one
        // to report.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    private Object next() throws InterruptedException {
        // 200 rounds of idling the main looper plus a 50 ms poll, about 10 s before failing.
        // Idling first lets posted callbacks run and reach the queue.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = mResults.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        // fail throws, so the null return is never reached.
        fail("no answer from the SDK");
        return null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop condition rejects leaf views, which end in null. The search is depth-first and
        // stops at the first WebView.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The SDK opens its agent with the login page in a WebView, which cannot load here:
     * the test sends the page's form and hands the page's redirect to the WebView's client.
     */
    public static void signInOnPage(String form) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits up to 10 s for the SDK to start its agent activity.
        AppStart.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SSOAgentActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the agent through its lifecycle so it shows its dialog; the idle then lets
        // the page load that was posted go ahead.
        Robolectric.buildActivity(SSOAgentActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView sits in the latest dialog's window, not in the activity's content.
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        // The form is appended after &, so the loaded URL must already carry a query string.
        HttpURLConnection sent = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&" + form)
                .openConnection();
        // Redirects are not followed, so the 302 and its Location header stay visible.
        sent.setInstanceFollowRedirects(false);
        assertEquals(302, sent.getResponseCode());
        // Handing the redirect to the WebView client is what makes the SDK read the login result
        // and answer the listener.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, sent.getHeaderField("Location"));
    }

    @Test
    public void loginThenUserInfoScoreRefreshAndValidate() throws Exception {
        Zalrelor zalrelor = Zalrelor.createInstance(mApp, "app-24", "key-24");
        zalrelor.login(mApp, "all", new Listener());
        signInOnPage("username=ann&nickname=Ann");
        Bundle login = (Bundle) next();
        String openId = login.getString("openId");
        // The openId in the login Bundle is the same one the SDK keeps in its token.
        assertEquals(zalrelor.getToken().getOpenId(), openId);

        zalrelor.request("GET", "/UserManage/get_user_info", null, new Listener());
        Bundle info = (Bundle) next();
        assertEquals("ann", info.getString("username"));
        assertEquals("Ann", info.getString("nickname"));
        zalrelor.createUserInfo().getBasicUserInfo(new Listener());
        assertEquals("Ann", ((Bundle) next()).getString("nickname"));
        // Scores are set per user name and the rate per app id, after login and before the SDK
        // asks for them.
        mServer.setScore("ann", 120, 20, 100);
        mServer.setExchangeRate("app-24", 10);
        zalrelor.createScoreInfo().getTotalScore(new Listener());
        assertEquals(120, next());
        zalrelor.createScoreInfo().getExchangeRate(new Listener());
        assertEquals(10, next());

        // a refreshed token replaces the old one and serves the next request
        String oldToken = zalrelor.getToken().getAccessToken();
        // The refresh answers with a Bundle carrying the same openId as the login.
        zalrelor.refreshToken(mApp, new Listener());
        assertEquals(openId, ((Bundle) next()).getString("openId"));
        assertNotEquals(oldToken, zalrelor.getToken().getAccessToken());
        zalrelor.request("GET", "/UserManage/get_user_info", null, new Listener());
        assertEquals("Ann", ((Bundle) next()).getString("nickname"));

        // logging in with a live token only validates it: no login page
        zalrelor.login(mApp, "all", new Listener());
        assertEquals(openId, ((Bundle) next()).getString("openId"));
        // No activity was started, so neither the agent nor a login page opened.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void refusedRefreshAsksForTheLoginPageAgain() throws Exception {
        Zalrelor zalrelor = Zalrelor.createInstance(mApp, "app-24b", "key-24b");
        zalrelor.login(mApp, "all", new Listener());
        signInOnPage("username=bob");
        String openId = ((Bundle) next()).getString("openId");

        // A refresh token the server does not know, so the refresh is refused and the SDK opens
        // the login page that the next sign-in fills in.
        zalrelor.getToken().setRefreshToken("spent");
        zalrelor.refreshToken(mApp, new Listener());
        signInOnPage("username=bob");
        assertEquals(openId, ((Bundle) next()).getString("openId"));
        // bob's own scores
        mServer.setScore("bob", 35, 5, 30);
        zalrelor.createScoreInfo().getDetailScoreInfo(new Listener());
        // The detail answer comes through the three-int callback.
        assertEquals("35/5/30", next());
    }

    /** Refused requests give their connections back: after six refusals the next is answered. */
    @Test
    public void refusedRequestsLeaveRoomForTheNext() throws Exception {
        Zalrelor zalrelor = Zalrelor.createInstance(mApp, "app-24c", "key-24c");
        zalrelor.login(mApp, "all", new Listener());
        signInOnPage("username=cid");
        // The login answer is taken off the queue and discarded.
        next();
        for (int i = 0; i < 6; i++) {
            // No rate is set for app-24c yet, so each of these six calls ends in an ErrInfo.
            zalrelor.createScoreInfo().getExchangeRate(new Listener());
            assertTrue(next() instanceof ErrInfo);
        }
        mServer.setExchangeRate("app-24c", 10);
        zalrelor.createScoreInfo().getExchangeRate(new Listener());
        // The seventh call still gets its answer once the server has a rate.
        assertEquals(10, next());
    }

    /** The account app signs in; its agent is recreated (a rotation) meanwhile and still hands on the result. */
    @Test
    public void aRecreatedAgentHandsOnTheAccountAppsSignIn() throws Exception {
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = "com.zalrelor.uac.android";
        accountApp.versionCode = 1;
        // With a package of the account app's name installed, the agent starts that app for a
        // result instead of showing the WebView page.
        shadowOf(mApp.getPackageManager()).installPackage(accountApp);
        Zalrelor.createInstance(mApp, "app-24d", "key-24d").login(mApp, "all", new Listener());
        AppStart.runUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        ActivityController<SSOAgentActivity> agent = Robolectric.buildActivity(SSOAgentActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The agent's request is read from its first instance, before the recreation.
        Intent signIn = shadowOf(agent.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.zalrelor.uac.android.SSO", signIn.getAction());

        // recreate replaces the agent instance; agent.get() then returns the new one, and that
        // instance receives the result.
        agent.recreate();
        shadowOf(agent.get()).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("rcode", 0).putExtra("openId", "open-dee").putExtra("accessToken", "token-dee"));
        assertEquals("open-dee", ((Bundle) next()).getString("openId"));
    }
}
