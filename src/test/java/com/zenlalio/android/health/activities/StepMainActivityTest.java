package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenlalio.android.common.ui.pulltorefresh.adapter.OneStatusEntity;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.StepHost;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.record.StepRecord;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import server.StandInServer;

/** The step history, StepMainActivity. */
@RunWith(HealthTestRunner.class)
@Config(instrumentedPackages = "com.zenlalio.android")
public class StepMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh StepHost for each test, made in setUp.
     */
    private StepHost host;

    @Before
    public void setUp() throws Exception {
        host = new StepHost();
    }

    private static String date(StepRecord walk) {
        // Same yyyy-MM-dd form as the group dates; it uses the default time zone, as the day
        // grouping is expected to.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(walk.getStartTime()));
    }

    /**
     * Walks of two days are listed by day, the latest first; a long press deletes one here and
     * on the server.
     */
    @Test
    public void walksAreListedByDayAndOneIsDeletedHereAndOnTheServer() throws Exception {
        Activity main = AppStart.startApp();
        host.signIn("10001", "Runner");
        // The older walk, two days ago with 40 minutes and 4.2 km, is uploaded before the newer
        // one is saved.
        StepRecord older = StepHost.saveWalk("10001", StepHost.daysAgo(2), 40, 4.2f);
        host.upload("10001", 1);
        StepRecord newer = StepHost.saveWalk("10001", StepHost.daysAgo(1), 30, 3.1f);
        host.upload("10001", 2);

        StepMainActivity steps = (StepMainActivity) host.openSteps(main);
        ExpandableListView list = steps.getExpandableListView();
        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(2, days.getGroupCount());
        // Group 0 is the newer day and group 1 the older.
        assertEquals(date(newer), ((OneStatusEntity) days.getGroup(0)).getDate());
        assertEquals(date(older), ((OneStatusEntity) days.getGroup(1)).getDate());
        // The only walk under the older day is the older record.
        assertEquals(older.getRecordId(), ((StepRecord) days.getChild(1, 0)).getRecordId());

        // rows: day, walk, day, walk
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmed deletion posted; flat position 3 above is the older day's
        // walk.
        host.run(Duration.ZERO);
        assertEquals(1, days.getGroupCount());
        // Only the newer walk is still kept on the phone.
        List<StepRecord> kept = StepOLDbHelper.getInstance(app).queryAll("10001");
        assertEquals(1, kept.size());
        assertEquals(newer.getRecordId(), kept.get(0).getRecordId());
        StandInServer server = StandInServer.start();
        // The server deletion is waited for, and the message names the wait if it never completes.
        AppStart.runUntil("deleted on the server", () -> server.getStepRecords("coolyun_10001").size() == 1);
        JSONObject onServer = new JSONObject(server.getStepRecords("coolyun_10001").get(0));
        // The one record left on the server is the newer walk.
        assertEquals(newer.getRecordId(), onServer.getString("id"));
    }
}
