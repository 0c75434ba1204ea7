/*
 * Plays the ECG entry's GIF in StartTestActivity with native graphics and checks each frame's
 * pixels at its delay. draw paints the view into a 4x4 bitmap, so the pixels read are the view's
 * top-left four by four.
 */
package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(HealthTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTestActivityTest {

    private static Bitmap draw(View view) {
        // ARGB_8888 keeps full colour and alpha, so getPixel can be compared exactly with Color
        // constants.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /**
     * The ECG entry plays R.raw.spo_test, a 4x4 GIF: a red frame for 100 ms, then for 200 ms
     * a blue 2x2 corner whose one transparent pixel leaves the red below it.
     */
    @Test
    public void theEcgEntryPlaysItsGifFrameByFrame() throws Exception {
        // start_test_entry 0 selects the ECG entry.
        Intent intent = new Intent().putExtra("start_test_entry", 0);
        StartTestActivity activity = Robolectric.buildActivity(StartTestActivity.class, intent).setup().get();
        View gif = activity.findViewById(R.id.gif_show);

        // decoded on a thread of its own
        AppStart.runUntil(() -> gif.getWidth() == 4 && draw(gif).getPixel(3, 3) == Color.RED);
        // The wait above only ends once the view is 4 wide and its first frame has been drawn.
        assertEquals(4, gif.getHeight());
        assertEquals(Color.RED, draw(gif).getPixel(3, 3));

        // Advancing past the first frame's 100 ms shows the second frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap second = draw(gif);
        assertEquals(Color.BLUE, second.getPixel(2, 2));
        // The blue corner covers (2,2) to (3,3); its transparent pixel at (3,2) lets the first
        // frame's red show through.
        assertEquals(Color.RED, second.getPixel(3, 2));
        assertEquals(Color.BLUE, second.getPixel(3, 3));
        assertEquals(Color.RED, second.getPixel(0, 0));

        // After the second frame's 200 ms the GIF is back on the red first frame, so (3,3) is red
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Color.RED, draw(gif).getPixel(3, 3));
    }
}
