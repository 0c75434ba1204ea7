package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.widget.CardiographDataArray;
import com.zenlalio.android.health.widget.SpO2DataArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(HealthTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardiographActivityTest {

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    /** A Priorcare frame: header, then the high bits of the data, then the data (7 bits each). */
    private static byte[] frame(int header, int... data) {
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) header;
        int bits = 0x80;
        for (int i = 0; i < data.length; i++) {
            bits |= (data[i] >> 7 & 1) << i;
            frame[i + 2] = (byte) (0x80 | data[i]);
        }
        frame[1] = (byte) bits;
        return frame;
    }

    /** @return the pixels drawn in the row */
    private static int drawnInRow(View view, int row) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        int count = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            if (bmp.getPixel(x, row) != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Hub connected: the ECG screen counts four parameter frames in, then starts its 60 s
     * countdown and the waves, which draw the wave frames; at the end the result opens.
     */
    @Test
    public void wavesAndCountdownFromTheHubThenTheResult() throws Exception {
        BluetoothDevice hub = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(hub).setName("COOLHUB2");
        shadowOf(hub).setBondState(BluetoothDevice.BOND_BONDED);
        final BTDevice btDevice = BTDevice.getInstance();
        btDevice.setHandler(new Handler(Looper.getMainLooper()));
        btDevice.connectDevice(hub);
        final Field socketField = BTDevice.class.getDeclaredField("mConnectedSocket");
        socketField.setAccessible(true);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return socketField.get(btDevice) != null;
            }
        });
        OutputStream hubOut = shadowOf((BluetoothSocket) socketField.get(btDevice)).getInputStreamFeeder();

        Intent intent = new Intent().putExtra("user_id", "1010004");
        CardiographActivity activity = Robolectric.buildActivity(CardiographActivity.class, intent)
                .setup().get();
        final View ecg = activity.findViewById(R.id.ecgwave);
        final View spo2 = activity.findViewById(R.id.spo2wave);
        final TextView countdown = (TextView) activity.findViewById(R.id.layout_countdown);
        assertEquals("60", countdown.getText().toString());

        // SpO2 98, PR 70, HR 72
        final byte[] param = frame(0x04, 98, 0, 70, 0, 72);
        for (int i = 0; i < 5; i++) {
            hubOut.write(param);
            hubOut.flush();
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        final TextView hr = (TextView) activity.findViewById(R.id.tv_hr_value);
        waitFor(new Condition() {
            public boolean holds() {
                return "70".equals(hr.getText().toString());
            }
        });
        // the countdown starts 50 ms after the fourth frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // ECG and pleth swing from the bottom (0) to the top (255)
        for (int i = 0; i < 20; i++) {
            hubOut.write(frame(0x02, 0, 0, 0, 0));
            hubOut.write(frame(0x02, 255, 255, 0, 0));
        }
        hubOut.flush();
        waitFor(new Condition() {
            public boolean holds() {
                return CardiographDataArray.rawDataIndex >= 40 && SpO2DataArray.rawDataIndex >= 40;
            }
        });
        // before the waves nothing is drawn near the top; a draw takes in up to 20 samples
        waitFor(new Condition() {
            public boolean holds() {
                return drawnInRow(ecg, 5) > 0 && drawnInRow(spo2, 5) > 0;
            }
        });

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(EsResultActivity.class.getName(), result.getComponent().getClassName());
        assertNotNull(result.getStringExtra("EsRecordId"));
    }
}
