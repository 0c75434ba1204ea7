/*
 * Walks help's version page and feedback page from the main screen's menu. The version page is
 * checked once the server's offered version has arrived. Feedback is then filled in and sent, and
 * the server's stored reports are read back as JSON. Both waits poll, because the version check
 * and the upload finish only after their clicks.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import server.StandInServer;

/** Help's version check against the server's version file, and feedback to the server. */
@RunWith(HealthTestRunner.class)
public class HelpFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The server offers 1.0.1 to this 1.0.0 (manifest): the version page shows it with its
     * update button; a rated suggestion sent from feedback is stored on the server.
     */
    @Test
    public void versionCheckShowsTheServersNewerVersionAndFeedbackIsStored() throws Exception {
        AppStart.startApp();
        // The restarted main screen's action bar menu is used, and item 1 of that menu opens the
        // help list.
        MainActivity main = (MainActivity) AppStart.restartToMain();
        AppStart.pickMenuItem(main.findViewById(R.id.action_bar).findViewById(R.id.expand_view), 1);
        ListView help = (ListView) main.findViewById(R.id.listview);

        // Position 4 of the help list is the version page and position 3 the feedback page; no row
        // view is passed, only the position and id.
        help.performItemClick(null, 4, 4);
        VersionIntroActivity version = (VersionIntroActivity) AppStart.follow(null);
        // The newer version shows only after the server's version file is read, so the test waits
        // for it; the installed version beside it comes from the manifest.
        AppStart.runUntil(() -> "1.0.1.141204_release".equals(text(version, R.id.health_new_version)));
        assertEquals("1.0.0.141201_release", text(version, R.id.health_version));
        assertEquals(View.VISIBLE, version.findViewById(R.id.check_new_version_btn).getVisibility());

        help.performItemClick(null, 3, 3);
        HealthFeedbackActivity feedback = (HealthFeedbackActivity) AppStart.follow(null);
        // the host's player plays the rating's sound (raw/mp_mark_*)
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ((RatingBar) feedback.findViewById(R.id.ratingbar_feedback_level)).setRating(4);
        ((EditText) feedback.findViewById(R.id.et_feedback_suggest)).setText("More sports, please");
        StandInServer server = StandInServer.start();
        // The report count is taken before sending, so reports already on the server from earlier
        // sends cannot satisfy the wait.
        int before = server.getReports().size();
        feedback.findViewById(R.id.bt_feedback_send).performClick();
        AppStart.runUntil(() -> server.getReports().size() > before);
        List<String> reports = server.getReports();
        // The newest report is the one just sent; its level holds the star rating and its content
        // holds the suggestion text.
        JSONObject report = new JSONObject(reports.get(reports.size() - 1));
        assertEquals(4, report.getInt("level"));
        assertEquals("More sports, please", report.getString("content"));
    }
}
