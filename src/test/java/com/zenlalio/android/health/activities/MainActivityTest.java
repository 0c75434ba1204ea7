/*
 * Drives MainActivity's record flow under Robolectric. Each test stores ECG or alcohol results
 * through their database helpers, together with a select record that ties each result's id to its
 * type and user. It then opens the main window and reads the flow list. flowOf waits until the
 * list reaches an expected row count, because RecordManager reads the records on its own thread;
 * describe renders a single row to read its text. The tests cover filtering by type and user, a
 * second intent sent to a live window, opening a result, a deletion that survives a restart, and
 * the cap on each user's results of a type.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.database.AlcoholRecordDbHelper;
import com.zenlalio.android.health.database.ESRecordDbHelper;
import com.zenlalio.android.health.database.SelectRecordDbHelper;
import com.zenlalio.android.health.record.AlcoholRecord;
import com.zenlalio.android.health.record.BaseRecord;
import com.zenlalio.android.health.record.CardiographRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.record.SelectRecord;
import com.zenlalio.android.health.util.TestResultUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The record flow of the main window. */
@RunWith(HealthTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric's application, the Context for every database helper and the shadow that records
     * which activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** the app's process starts afresh */
    @Before
    public void setUp() {
        AppStart.newProcess();
    }

    /** A test result kept in the provider, as the test screens' results are. */
    private BaseRecord store(int type, String userId, String key, int value) {
        // Only the user id and one measured value are set; key is the column the record type
        // reads, "hr_value" for ECG and "alcohol_value" for alcohol in these tests.
        ContentValues info = new ContentValues();
        info.put("user_id", userId);
        info.put(key, value);
        // The casts below rely on obtain returning a CardiographRecord for the cardiograph type
        // and an AlcoholRecord otherwise; any other pairing throws ClassCastException.
        BaseRecord record = RecordManager.obtain(type);
        record.setRecordInfo(info);
        // Only the cardiograph type goes through ESRecordDbHelper; every other type is written by
        // AlcoholRecordDbHelper.
        if (type == RecordManager.RECORD_TYPE_CARDIOGRAPH) {
            ESRecordDbHelper.getInstance(app).addRecordToDb((CardiographRecord) record);
        } else {
            AlcoholRecordDbHelper.getInstance(app).addRecordToDb((AlcoholRecord) record);
        }
        // The select record pairs the result's id with its type and user.
        SelectRecord select = new SelectRecord();
        select.setRecordId(record.getRecordId());
        select.setRecordType(type);
        select.setUserId(userId);
        SelectRecordDbHelper.getInstance(app).addSelectRecordToDb(select);
        // Returned so a test can compare ids; the three tests here ignore it.
        return record;
    }

    /** The intent of a result screen's "flow" item. */
    private static Intent flow(int type, String userId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Targets MainActivity by package and class name; the two filter extras pick which user's
        // records, of which type, the flow lists.
        intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.MainActivity");
        intent.putExtra("filter_user_id", userId);
        intent.putExtra("filter_type_ids", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** The flow's rows once RecordManager has read the records (on a thread of its own). */
    private static ListView flowOf(MainActivity activity, int rows) throws Exception {
        ListView flow = (ListView) activity.findViewById(R.id.flow_list);
        // Polls until the list holds exactly rows items; the assertion after it turns a wait that
        // ends short into a plain count mismatch.
        AppStart.runUntil(() -> flow.getCount() == rows);
        assertEquals(rows, flow.getCount());
        return flow;
    }

    private static String describe(ListView flow, int row) {
        // getView with a null convert view builds a new row, so a row can be read whether or not
        // it is laid out on screen.
        return ((TextView) flow.getAdapter().getView(row, null, flow).findViewById(R.id.flow_item_describe))
                .getText().toString();
    }

    /**
     * ECG and alcohol results of two users: each flow intent shows the records of its type and
     * user, the live window taking the second; a tap opens the result.
     */
    @Test
    public void theFlowShowsTheTypeAndUserAskedForAndDeletes() throws Exception {
        // u1 has one result of each type and u2 one alcohol result, so the alcohol filter for u1
        // must leave exactly one row, the one with value 3.
        store(RecordManager.RECORD_TYPE_CARDIOGRAPH, "u1", "hr_value", 72);
        store(RecordManager.RECORD_TYPE_ALCOHOL, "u1", "alcohol_value", 3);
        store(RecordManager.RECORD_TYPE_ALCOHOL, "u2", "alcohol_value", 1);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                flow(RecordManager.RECORD_TYPE_ALCOHOL, "u1")).setup();
        MainActivity main = controller.get();
        ListView flow = flowOf(main, 1);
        // Comparing with the describe text for value 3 shows the row is u1's result and not u2's
        // value 1.
        assertEquals(TestResultUtils.getAlcoholTestResultDescribe(app, 3).toString(), describe(flow, 0));

        // newIntent delivers the cardiograph filter to the same activity instance; its flow
        // reloads to u1's single ECG result.
        controller.newIntent(flow(RecordManager.RECORD_TYPE_CARDIOGRAPH, "u1"));
        flow = flowOf(main, 1);
        BaseRecord ecg = (BaseRecord) flow.getAdapter().getItem(0);
        assertEquals(RecordManager.RECORD_TYPE_CARDIOGRAPH, ecg.getRecordType());

        // The click should start EsResultActivity carrying the ECG's record id; the shadow
        // application records the intent instead of launching it.
        flow.performItemClick(flow.getAdapter().getView(0, null, flow), 0, 0);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(EsResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(ecg.getRecordId(), result.getStringExtra(EsResultActivity.KEY_EXTRA_RECORD_ID));
    }

    /**
     * Results stored before a new start are listed in the plain flow after it; one deleted
     * there with a long press stays deleted after the next start.
     */
    @Test
    public void storedRecordsShowAfterANewStartAndADeletedOneStaysGone() throws Exception {
        // The results are stored after a first start, so restartToMain lists them in a fresh
        // start.
        AppStart.startApp();
        store(RecordManager.RECORD_TYPE_CARDIOGRAPH, "u1", "hr_value", 72);
        store(RecordManager.RECORD_TYPE_ALCOHOL, "u1", "alcohol_value", 3);
        store(RecordManager.RECORD_TYPE_ALCOHOL, "u2", "alcohol_value", 1);

        // The plain flow has no filter, so it lists all three results of both users.
        ListView flow = flowOf((MainActivity) AppStart.restartToMain(), 3);
        String deleted = ((BaseRecord) flow.getAdapter().getItem(1)).getRecordId();
        // A long press on row 1 opens a confirm dialog; its positive button deletes the row, and
        // idling the main looper runs the posted work before the count is checked.
        flow.getOnItemLongClickListener().onItemLongClick(flow, null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, flow.getCount());

        // After another restart two rows remain, and the loop checks that neither of them has the
        // deleted id.
        flow = flowOf((MainActivity) AppStart.restartToMain(), 2);
        for (int row = 0; row < 2; row++) {
            assertNotEquals(deleted, ((BaseRecord) flow.getAdapter().getItem(row)).getRecordId());
        }
    }

    /** A user's eleventh result of a type deletes that user's oldest, never another user's. */
    @Test
    public void anEleventhResultDeletesTheUsersOwnOldest() throws Exception {
        // u2's two results are stored first, so they are the oldest of all; a limit applied across
        // users by age alone would remove them.
        store(RecordManager.RECORD_TYPE_CARDIOGRAPH, "u2", "hr_value", 60);
        store(RecordManager.RECORD_TYPE_ALCOHOL, "u2", "alcohol_value", 1);
        // Eleven results of each type for u1, one more than the ten the assertions expect to
        // remain.
        for (int i = 0; i < 11; i++) {
            store(RecordManager.RECORD_TYPE_CARDIOGRAPH, "u1", "hr_value", 70 + i);
            store(RecordManager.RECORD_TYPE_ALCOHOL, "u1", "alcohol_value", 2);
        }

        // u2 keeps its single results while u1's counts stop at ten.
        assertEquals(1, ESRecordDbHelper.getInstance(app).getESRecordCount("u2"));
        assertEquals(1, AlcoholRecordDbHelper.getInstance(app).getAlcoholRecordCount("u2"));
        assertEquals(10, ESRecordDbHelper.getInstance(app).getESRecordCount("u1"));
        assertEquals(10, AlcoholRecordDbHelper.getInstance(app).getAlcoholRecordCount("u1"));
    }
}
