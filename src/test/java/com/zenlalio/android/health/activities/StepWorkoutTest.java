package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;
import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.StepHost;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.StepDetailDbHelper;
import com.zenlalio.android.health.database.StepOLDbHelper;
import com.zenlalio.android.health.database.StepTPHbHelper;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.record.StepService;
import com.zenlalio.android.health.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** A workout from StepStart, through StepMainStart and StepService, to its detail. */
@RunWith(HealthTestRunner.class)
@Config(instrumentedPackages = "com.zenlalio.android")
public class StepWorkoutTest {

    // Shenzhen; 0.001 degree of latitude is about 110.7 m there
    private static final double LAT = 22.56;
    /**
     * The longitude stays fixed and the fixes move north only, so each step covers one latitude
     * step.
     */
    private static final double LON = 113.94;

    private final Application app = RuntimeEnvironment.getApplication();
    private StepHost host;

    @Before
    public void setUp() throws Exception {
        host = new StepHost();
    }

    private StepStart openStepStart() throws Exception {
        return (StepStart) host.openStart(host.openSteps(AppStart.startApp()));
    }

    /**
     * A 2.1 km walk by GPS, a fix each 30 s: each km is spoken and stored, the full-screen map
     * draws the track so far, and the saved walk (the longest yet) shows as a new record, then
     * in its detail, and is on the server.
     */
    @Test
    public void aGpsWalkIsSpokenEachKmSavedAndUploaded() throws Exception {
        StepStart start = openStepStart();
        host.signIn("11001", "Walker");
        // A fix before the start gives the workout its starting position.
        host.gpsFix(LAT, LON);
        StepMainStart workout = (StepMainStart) host.startWorkout(start);
        // The record id is taken at the start; it must stay the same through the map screen.
        String id = AppConfig.getCurrentStepRecord(app);
        // 12 fixes, 30 s apart, make 6 minutes.
        for (int fix = 1; fix <= 12; fix++) {
            host.run(Duration.ofSeconds(30));
            host.gpsFix(LAT + 0.001 * fix, LON);
        }

        // a trace point at the start and each fix but the newest two (the speed check holds them)
        AppStart.runUntil("track stored", () -> StepTPHbHelper.getInstance(app).query(id).size() == 12);

        // the map screen: the track stored so far, then live
        ((MapView) workout.findViewById(R.id.bmapView)).performClick();
        // Clicking the workout's map opens the full-screen map.
        StepMapMainStart map = (StepMapMainStart) host.run(Duration.ZERO);
        List<Polyline> track = ((MapView) map.findViewById(R.id.map)).getMap().getPolylines();
        AppStart.runUntil("track drawn", () -> track.size() == 1);
        // The start plus fixes 1 to 10.
        assertEquals(12, track.get(0).getPoints().size());
        // 11 segments between 12 points x 110.7 m = 1.218 km would read 1.22; the value shown is
        // 1.11, which matches 10 segments x 110.7 m = 1.107 km.
        assertEquals("1.11", ((TextView) map.findViewById(R.id.kilo_text)).getText().toString());
        for (int fix = 13; fix <= 21; fix++) {
            host.run(Duration.ofSeconds(30));
            host.gpsFix(LAT + 0.001 * fix, LON);
        }
        // Each live fix adds a polyline of its own next to the stored track.
        assertEquals(1 + 9, track.size());
        // back on the workout screen: it is started again (the record runs on)
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts the workout screen again as a new instance.
        StepMainStart again = (StepMainStart) host.run(Duration.ZERO);
        // 30 s more let the displays update.
        host.run(Duration.ofSeconds(30));

        // 19 x 110.7 m walked, 64 kg: 2.10 km, 110 kcal
        assertEquals(2, StepHost.digit(workout, R.id.kilometer_ge));
        assertEquals(1, StepHost.digit(workout, R.id.kilometer_decimal_point));
        assertEquals("110", StepHost.value(workout, R.id.step_calo));
        // a km each 9 fixes, 30 s apart
        String said = "You have covered 1 km, total time 6 min 0 s, last kilometre 6 min 0 s"
                + "You have covered 2 km, total time 10 min 30 s, last kilometre 4 min 30 s";
        // Speech runs in the background; the text is awaited until it is long enough, then
        // compared exactly, so any extra speech fails.
        AppStart.runUntil("two km spoken", () -> host.spoken().length() >= said.length());
        assertEquals(said, host.spoken());
        assertEquals(id, AppConfig.getCurrentStepRecord(app));

        StepHost.closeWorkout(again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StepNewRecord record = (StepNewRecord) host.run(Duration.ZERO);
        // The service has stopped once the walk is saved.
        assertNull(host.service(StepService.class));
        // 21 fixes x 30 s = 10.5 minutes, plus the last 30 s, is 11 minutes.
        assertEquals("11'0''", ((TextView) record.findViewById(R.id.new_record_achie)).getText().toString());
        // Back from the new-record screen leads to the walk's detail.
        record.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StepDetailActivity detail = (StepDetailActivity) host.run(Duration.ZERO);

        ListView kms = (ListView) detail.findViewById(R.id.ranking_listview).findViewById(R.id.rank_listview);
        // The km rows load in the background: one row for each full km.
        AppStart.runUntil("km rows shown", () -> kms.getAdapter() != null && kms.getAdapter().getCount() == 2);
        assertEquals("110", StepHost.value(detail, R.id.step_detail_item_use_up));
        TextView blog = (TextView) detail.findViewById(R.id.bloglink_view);
        AppStart.runUntil("blog link", () -> blog.getUrls().length == 1);
        assertTrue(blog.getUrls()[0].getURL().startsWith("http://health-portal.example/HealthManager/pages/100"));
        List<Polyline> lines = ((MapView) detail.findViewById(R.id.bmapView)).getMap().getPolylines();
        // Index 1 holds the whole track: 12 stored points plus 9 later fixes.
        AppStart.runUntil("track shown", () -> lines.size() == 2);
        assertEquals(12 + 9, lines.get(1).getPoints().size());

        // shared as a picture of the detail and its map
        StepHost.choose(detail, R.string.text_test_share);
        // Sharing starts a chooser; the share intent itself is in its EXTRA_INTENT.
        AppStart.runUntil("shared", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        // The picture was written to a file that is not empty.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // The upload runs in the background; the record's need-update flag clears once it is sent.
        AppStart.runUntil("uploaded", () -> !StepOLDbHelper.getInstance(app).queryAll("11001").get(0).isNeedUpdate());
        StepRecord saved = StepOLDbHelper.getInstance(app).queryAll("11001").get(0);
        assertEquals(id, saved.getRecordId());
        assertEquals(2.10f, saved.getMkilometer(), 0.01f);
        assertEquals(11, saved.getTimeCost());
        String year = DateUtils.getYear(saved.getStartTime());
        String month = DateUtils.getMonth(saved.getStartTime());
        // the km rows are of the walk's month
        Cursor kmRows = app.getContentResolver().query(Health.StepDetail.CONTENT_URI, null,
                "steps_id=? AND year=? AND month=?", new String[] {id, year, month}, null);
        // Two km rows, both filed under the walk's year and month.
        assertEquals(2, kmRows.getCount());
        kmRows.close();
        // The server keys records as the channel plus the user id.
        List<String> onServer = server.StandInServer.start().getStepRecords("coolyun_11001");
        assertEquals(1, onServer.size());
        JSONObject uploaded = new JSONObject(onServer.get(0));
        assertEquals(id, uploaded.getString("id"));
        assertEquals(2, new JSONArray(uploaded.getString("details")).length());
        // The server's roadmap holds the same 21 points as the track.
        assertEquals(12 + 9, new JSONArray(uploaded.getString("roadmap")).length());
    }

    /** Opens the type chooser and closes it without a choice: @return its list */
    private static ListView closeTypeChooser(StepStart start) {
        start.findViewById(R.id.step_set_type).performClick();
        // The latest dialog is the type chooser just opened.
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.exit_btn)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Its list is read after closing, to count the types offered.
        return (ListView) chooser.findViewById(R.id.listview);
    }

    /**
     * A walk in step-sensor mode counts the steps and their distance without GPS; not saved,
     * nothing of it is kept.
     */
    @Test
    public void aSensorWalkCountsStepsAndUnsavedLeavesNothing() throws Exception {
        host.addStepCounter();
        StepStart start = openStepStart();
        // by GPS, five types: cycling chosen stays when the chooser is closed again
        start.findViewById(R.id.step_set_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 4, 4);
        // With GPS there are five types; item 4 is cycling.
        assertEquals(5, closeTypeChooser(start).getCount());
        // The chosen position is stored as type 9, not as its index.
        assertEquals(9, AppConfig.getStepType(app));
        start.findViewById(R.id.step_set_mode).performClick();
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Item 1 is the step-sensor mode.
        modes.performItemClick(null, 1, 1);
        // by step sensor, walk and run: the type is a walk again and stays so
        assertEquals(2, closeTypeChooser(start).getCount());
        // Switching to the sensor mode resets the type to 0, a walk.
        assertEquals(0, AppConfig.getStepType(app));
        StepMainStart workout = (StepMainStart) host.startWorkout(start);
        String id = AppConfig.getCurrentStepRecord(app);

        // 1000 steps in 8 minutes.
        host.sensorWalk(1000, 8);
        // 1000 steps of 0.78 m in 8 minutes, 64 kg
        assertEquals("1000", StepHost.value(workout, R.id.step_altitude));
        // 1000 x 0.78 m = 0.78 km: the digits 0, 7 and 8.
        assertEquals(0, StepHost.digit(workout, R.id.kilometer_ge));
        assertEquals(7, StepHost.digit(workout, R.id.kilometer_decimal_point));
        assertEquals(8, StepHost.digit(workout, R.id.kilometer_ten_point));
        // 64 x 0.78 x 0.8214 = 41.0 kcal.
        assertEquals("41", StepHost.value(workout, R.id.step_calo));

        AlertDialog close = StepHost.closeWorkout(workout);
        // While the dialog is open, the workout keeps running.
        assertFalse(workout.isFinishing());
        // The neutral button closes the workout without saving it.
        close.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(host.run(Duration.ZERO));
        assertNull(host.service(StepService.class));
        // With no rows, queryAll gives null, not an empty list.
        assertNull(StepOLDbHelper.getInstance(app).queryAll(AppConfig.getUserInfoLocation(app).mUserID));
        assertNull(StepDetailDbHelper.getInstance(app).query(id));
        assertTrue(workout.isFinishing());
    }

    /** On a phone with a step detector only, each step it reports counts, the first too. */
    @Test
    public void aStepDetectorWalkCountsEachStep() throws Exception {
        // A step detector only, with no step counter.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);
        StepStart start = openStepStart();
        start.findViewById(R.id.step_set_mode).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        StepMainStart workout = (StepMainStart) host.startWorkout(start);

        // Each event with the value 1 is one step; the first one is counted too.
        for (int step = 0; step < 30; step++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector)
                    .setValues(new float[] {1}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
        // A minute lets the step display update.
        host.run(Duration.ofMinutes(1));
        assertEquals("30", StepHost.value(workout, R.id.step_altitude));
    }
}
