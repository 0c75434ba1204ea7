/*
 * Uploads workouts as two signed-in users in turn and checks StepAchieActivity's three rankings:
 * by calories, by distance and by count. workout writes a StepRecord on the phone and asks
 * UserManager to send it. uploaded reads the kept copy back and counts a cleared need-update flag
 * as done, which is what uploadWorkout waits on. rows and cell read one ranking list's adapter and
 * render single cells. The server's step records are cleared first, so the rankings hold only this
 * test's three workouts.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.user.UserManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rankings of the workouts two users uploaded, from the step screen's menu. */
@RunWith(HealthTestRunner.class)
public class StepAchieActivityTest {

    /** A workout kept as StepService keeps it at its end, and sent to the server as then. */
    static StepRecord workout(float km, float kcal) {
        Application app = RuntimeEnvironment.getApplication();
        StepRecord record = new StepRecord();
        record.setUserId(AppConfig.getUserInfoLocation(app).mUserID);
        // The start is 1,800,000 ms, 30 minutes, before the end, matching the time cost of 30.
        record.setStartTime(System.currentTimeMillis() - 1800000);
        record.setEndTime(System.currentTimeMillis());
        record.setTimeCost(30);
        record.setMkilometer(km);
        record.setCalorie(kcal);
        // Inserted before the upload is asked for, so the kept row exists for uploaded to find.
        StepOLDbHelper.getInstance(app).insert(record);
        UserManager.getInstance(app).updateStepRecordToServer(record);
        return record;
    }

    /** The user's workout of that id kept on the phone, or null. */
    static StepRecord kept(String userId, String recordId) {
        Map<String, StepRecord> kept = StepOLDbHelper.getInstance(RuntimeEnvironment.getApplication()).queryAll2(userId);
        // Yields null both when queryAll2 returns null and when the map has no entry for the id.
        return kept == null ? null : kept.get(recordId);
    }

    /** Whether the workout is kept on the phone and marked as on the server. */
    static boolean uploaded(StepRecord record) {
        StepRecord kept = kept(record.getUserId(), record.getRecordId());
        // A workout not kept yet counts as not uploaded, just like one still flagged for update.
        return kept != null && !kept.isNeedUpdate();
    }

    private static void uploadWorkout(float km, float kcal) throws Exception {
        StepRecord record = workout(km, kcal);
        // Each workout is on the server before the next upload or the logout begins.
        AppStart.runUntil(() -> uploaded(record));
    }

    private static ListAdapter rows(StepAchieActivity ranking, int list) {
        // list names an included layout that has its own rank_listview, so the inner lookup picks
        // that ranking's list.
        return ((ListView) ranking.findViewById(list).findViewById(R.id.rank_listview)).getAdapter();
    }

    private static String cell(ListAdapter rows, int row, int cell) {
        // Renders a new row with no parent view and reads one TextView's text.
        return ((TextView) rows.getView(row, null, null).findViewById(cell)).getText().toString();
    }

    /**
     * Weibo's user walks 3 km, 250 kcal, twice; then QQ's user runs 8 km, 600 kcal once and
     * sees QQ's user first by kcal and distance, Weibo's first by count, the own rows marked.
     */
    @Test
    public void rankingsOfTwoUsersWorkoutsFromTheServer() throws Exception {
        server.StandInServer.start().clearStepRecords();
        MainActivity main = (MainActivity) AppStart.startApp();
        // The first user signs in through the sina_weibo_user button and uploads two workouts of 3
        // km and 250 kcal.
        UserInfoActivityTest.signIn(main, R.id.sina_weibo_user, null);
        uploadWorkout(3, 250);
        uploadWorkout(3, 250);
        UserInfoActivityTest.logout(main, "SINAWEIBO user");
        UserInfoActivityTest.signIn(main, R.id.qq_user, null);
        uploadWorkout(8, 600);

        main.findViewById(R.id.function_step).performClick();
        AppStart.pickMenuItem(AppStart.follow(null).findViewById(R.id.bottombar_expand_view), 0);
        StepAchieActivity ranking = (StepAchieActivity) AppStart.follow(null);
        // All three rankings are filled on their own time, so this waits until each list has an
        // adapter.
        AppStart.runUntil(() -> rows(ranking, R.id.times_ranking_list) != null
                && rows(ranking, R.id.distance_ranking_list) != null && rows(ranking, R.id.ranking_listview) != null);

        ListAdapter kcal = rows(ranking, R.id.ranking_listview);
        assertEquals(2, kcal.getCount());
        // The second user's single 600 kcal leads the first user's 250 + 250 = 500.
        assertEquals("QZONE user", cell(kcal, 0, R.id.user_txt));
        assertEquals("600", cell(kcal, 0, R.id.score_txt));
        assertEquals("500", cell(kcal, 1, R.id.score_txt));
        int own = ranking.getResources().getColor(R.color.step_detail_highlight_data_text_color);
        int other = ranking.getResources().getColor(R.color.step_detail_data_text_color);
        // The viewer, the second user, has row 0, drawn in the highlight colour; the other user's
        // row uses the plain colour.
        assertEquals(own, ((TextView) kcal.getView(0, null, null).findViewById(R.id.user_txt)).getCurrentTextColor());
        assertEquals(other, ((TextView) kcal.getView(1, null, null).findViewById(R.id.user_txt)).getCurrentTextColor());
        ListAdapter distance = rows(ranking, R.id.distance_ranking_list);
        // Distance is shown with two decimals: 8 km against 3 + 3 = 6 km.
        assertEquals("8.00", cell(distance, 0, R.id.score_txt));
        assertEquals("6.00", cell(distance, 1, R.id.score_txt));
        ListAdapter count = rows(ranking, R.id.times_ranking_list);
        // By count, the first user's two workouts lead, and the second row's rank reads "2".
        assertEquals("SINAWEIBO user", cell(count, 0, R.id.user_txt));
        assertEquals("2", cell(count, 0, R.id.score_txt));
        assertEquals("2", cell(count, 1, R.id.rank_txt));

        Button distanceTab = (Button) ranking.findViewById(R.id.distance_btn);
        // Clicking the distance tab gives it the focus colour and the expend tab the unfocus
        // colour.
        distanceTab.performClick();
        assertEquals(ranking.getResources().getColor(R.color.tab_text_focus_color), distanceTab.getCurrentTextColor());
        assertEquals(ranking.getResources().getColor(R.color.tab_text_unfocus_color),
                ((Button) ranking.findViewById(R.id.expend_btn)).getCurrentTextColor());
    }
}
