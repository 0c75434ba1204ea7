package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.HubInReach;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.widget.ESPillarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The ECG and SpO2 test with the hub. */
@RunWith(HealthTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardiographActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pixels are only really drawn because the class runs in native graphics mode. The view must
     * be laid out first, since createBitmap rejects a zero width or height.
     */
    private static Bitmap draw(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /** @return the pixels drawn in the row */
    private static int drawnInRow(View view, int row) {
        Bitmap bmp = draw(view);
        int count = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            // Untouched pixels stay fully transparent (0), so any other value counts as drawn.
            if (bmp.getPixel(x, row) != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * From the ECG tile the hub is connected and the user starts: four parameter frames in, a
     * 60 s countdown runs with the hub's waves and values, then the result shows the heart rate
     * and SpO2 the finger gave. Tested again with too low a saturation, the result is the error
     * text. After a restart of the app the flow still holds the valid result.
     */
    @Test
    public void ecgTileToTheHeartRateAndSpo2GivenAndInvalidReadingsToTheErrorText() throws Exception {
        HubInReach reach = new HubInReach(true);
        // Heart rate 72 and SpO2 98 are what the result must show.
        reach.hub.setHeart(72, 98);
        Activity main = AppStart.startApp();
        main.findViewById(R.id.function_ecg).performClick();

        Activity start = reach.connect();
        assertTrue(start instanceof StartTestActivity);
        start.findViewById(R.id.start_test).performClick();
        final Activity ecg = AppStart.follow(null);
        final TextView countdown = (TextView) ecg.findViewById(R.id.layout_countdown);
        final TextView hr = (TextView) ecg.findViewById(R.id.tv_hr_value);
        // The countdown shows 60 before its first tick; 59 proves it runs.
        assertEquals("60", countdown.getText().toString());
        final TextView spo2 = (TextView) ecg.findViewById(R.id.tv_spo2_value);
        HubInReach.runUntil(() -> "59".equals(countdown.getText().toString()));
        // the app reads the hub on its own thread: its values show within the next frames
        HubInReach.runUntil(() -> "72".equals(hr.getText().toString()) && "98".equals(spo2.getText().toString()));
        // the R waves and pleth peaks reach the top of the waves
        final View ecgWave = ecg.findViewById(R.id.ecgwave);
        final View spo2Wave = ecg.findViewById(R.id.spo2wave);
        // Row 5 lies near the top of each wave view, so only the peaks reach it.
        HubInReach.runUntil(() -> drawnInRow(ecgWave, 5) > 0 && drawnInRow(spo2Wave, 5) > 0);
        // The result screen is started only when the countdown ends, so it must read 0 here.
        HubInReach.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("0", countdown.getText().toString());

        Activity result = AppStart.follow(null);
        assertTrue(result instanceof EsResultActivity);
        HubInReach.run(Duration.ofMillis(100)); // laid out
        ESPillarView pillar = (ESPillarView) result.findViewById(R.id.es_pillar);
        Bitmap shown = draw(pillar);
        // Redrawing with 72/98 leaves the image unchanged, so the pillar shows those values. A
        // heart rate of 73 must change it.
        pillar.setEcgSpo2Value(72, 98);
        assertTrue(shown.sameAs(draw(pillar)));
        pillar.setEcgSpo2Value(73, 98);
        assertFalse(shown.sameAs(draw(pillar)));

        // An SpO2 of 80 is too low a saturation, so the result is the error text.
        reach.hub.setHeart(72, 80);
        result.findViewById(R.id.es_test_again_btn).performClick();
        result = HubInReach.testToResult(reach.connect());
        assertEquals(app.getString(R.string.text_spo_result_error),
                ((TextView) result.findViewById(R.id.tv_result_lable)).getText().toString());

        // After a new process only stored records can reach the flow list.
        AppStart.newProcess();
        // The filter limits the flow list to cardiograph records.
        Intent flow = new Intent(Intent.ACTION_VIEW).putExtra("filter_type_ids", RecordManager.RECORD_TYPE_CARDIOGRAPH);
        main = Robolectric.buildActivity(MainActivity.class, flow).setup().get();
        final ListView rows = (ListView) main.findViewById(R.id.flow_list);
        // One row only: the invalid test stored no record, and the row is the 72/98 result.
        HubInReach.runUntil(() -> rows.getCount() == 1);
        String describe = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.flow_item_describe))
                .getText().toString();
        assertTrue(describe, describe.startsWith(app.getString(R.string.ecg_value_head)));
        assertTrue(describe, describe.contains(", " + app.getString(R.string.spo2_value_head)));
    }
}
