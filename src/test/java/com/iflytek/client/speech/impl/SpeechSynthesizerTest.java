/*
 * Speaks a three-character text along three paths and checks the same timing on each: begin before
 * any audio, completion after exactly 3 × BYTES_PER_CHAR bytes. The paths are SpeechSynthesizer on
 * its default engine, SpeechSynthesizer after initMscTts with the pair type=1, and
 * SpeechServiceUtil bound to SpeechService. The AudioTrack listener added in setUp counts written
 * bytes in played, and each ITtsListener callback logs that count at the moment it runs. The latch
 * lets the test thread wait for completion.
 */
package com.iflytek.client.speech.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.iflytek.client.speech.config.TtsMscConfig;
import com.iflytek.viafly.SpeechService;
import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(HealthTestRunner.class)
public class SpeechSynthesizerTest {
    /** the engine stand-ins give 200 ms of 16 kHz 16-bit PCM a character */
    private static final int BYTES_PER_CHAR = 6400;

    /**
     * Written from the callbacks and read by the test thread, hence the synchronized list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch completed = new CountDownLatch(1);
    /**
     * A one-element array, so the lambda and the listener can share and change one count; it also
     * serves as the lock for that count.
     */
    private final int[] played = new int[1];

    private final ITtsListener listener = new ITtsListener.Stub() {
        public void onPlayBeginCallBack() {
            events.add("begin at " + played[0]);
        }

        public void onPlayCompletedCallBack(int errorCode) {
            events.add("completed " + errorCode + " at " + played[0]);
            completed.countDown();
        }

        public void onInterruptedCallback() {
            events.add("interrupted");
        }
    };

    @Before
    public void setUp() {
        // Every PCM buffer written to an AudioTrack adds its length in bytes to played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played[0] += data.length;
            }
        });
    }

    @Test
    public void speakPlaysAisoundPcmBetweenBeginAndCompleted() throws Exception {
        SpeechSynthesizer tts = SpeechSynthesizer.getInstance(RuntimeEnvironment.getApplication());
        tts.speak("3公里", null, listener);

        assertTrue(completed.await(10, TimeUnit.SECONDS));
        // Three characters at 6400 bytes each give 19200 bytes, all of them written after begin
        // was logged at 0.
        assertEquals("[begin at 0, completed 0 at " + 3 * BYTES_PER_CHAR + "]", events.toString());
    }

    @Test
    public void speakOfTypeWebPlaysMscPcm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeechSynthesizer tts = SpeechSynthesizer.getInstance(app);
        tts.initMscTts("YOUR_APP_ID", TtsMscConfig.MSC_TIMEOUT, new TtsMscConfig(app), new AppConfig(app));
        tts.speak("十公里", new String[] { "type", "1" }, listener);

        assertTrue(completed.await(10, TimeUnit.SECONDS));
        // the whole text is fetched before the playback begins
        assertEquals("[begin at 0, completed 0 at " + 3 * BYTES_PER_CHAR + "]", events.toString());
    }

    @Test
    public void speechServiceUtilSpeaksThroughTheViaFlyService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent action = new Intent(SpeechService.ACTION);
        // the host binds the other app's service for the action
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
                new ComponentName("com.iflytek.viafly", SpeechService.class.getName()),
                Robolectric.setupService(SpeechService.class).onBind(action));
        final boolean[] connected = new boolean[1];
        SpeechServiceUtil util = new SpeechServiceUtil(app, () -> connected[0] = true);
        // Idling the main looper runs the connection callback that sets connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);

        util.speak("5公里", null, listener);

        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertEquals("[begin at 0, completed 0 at " + 3 * BYTES_PER_CHAR + "]", events.toString());
    }
}
