/*
 * Drives the speech recognizer under Robolectric with a synthetic microphone. Each test fills the
 * shadow audio source with PCM, then starts recognition through an intent that picks the engine
 * and scene. The listener records its callbacks as strings in events, counts down finished on a
 * result or an error, and counts down uploaded on a custom-data upload. Each test waits on a latch
 * and then compares the whole event list, so the order of the callbacks is checked too. A fresh
 * recognizer is made before each test and destroyed after it.
 */
package com.iflytek.client.speech.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerIntent;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.client.speech.config.VaMscConfig;
import com.zenlalio.android.health.HealthTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(HealthTestRunner.class)
public class SpeechRecognizerTest {
    /**
     * Synchronized because the callbacks append from whatever thread the recognizer calls on,
     * while the test thread reads the list after the latch.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Released by onResults or onError; a second countdown has no effect, so the first outcome
     * ends the wait, though later events still land in the list.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private final CountDownLatch uploaded = new CountDownLatch(1);
    private SpeechRecognizer recognizer;

    private final IRecognitionListener listener = new IRecognitionListener.Stub() {
        public void onVolumeChanged(int volume) {
        }

        public void onBeginningOfSpeech() {
            events.add("begin");
        }

        public void onEndOfSpeech() {
            events.add("end");
        }

        public void onPartialResults(List results) {
        }

        public void onResults(List results) {
            for (Object result : results) {
                events.add("result " + ((RecognizerResult) result).text);
            }
            finished.countDown();
        }

        public void onError(int errorCode) {
            events.add("error " + errorCode);
            finished.countDown();
        }

        public void onSearchResults(List results, int errorCode) {
        }

        public void onUploadCustomData(String grammarId, int errorCode) {
            events.add("uploaded " + errorCode);
            uploaded.countDown();
        }
    };

    /** the microphone: silence, then a tone of toneMs, then silence, 16 kHz 16-bit mono; then no more data */
    private static void microphone(int leadMs, int toneMs, int tailMs) {
        // 16 samples per millisecond at 16 kHz. For example, microphone(300, 800, 1000) gives 4800
        // silent samples, 12800 tone samples and 16000 more silent ones: 33600 samples, or 67200
        // bytes.
        int lead = leadMs * 16;
        int tone = toneMs * 16;
        final byte[] pcm = new byte[(lead + tone + tailMs * 16) * 2];
        // Only the tone span is written; the rest stays zero, which is silence in signed 16-bit
        // PCM.
        for (int i = lead; i < lead + tone; i++) {
            // A 300 Hz sine at amplitude 10000, within the short range of ±32767.
            short sample = (short) (10000 * Math.sin(2 * Math.PI * 300 * i / 16000));
            // Little-endian: the low byte first, then the high byte.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        // A one-element array, so the anonymous source can move the read position forward across
        // calls.
        final int[] position = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Hands out at most size bytes per read; once the buffer is used up, len is 0 and
                // every later read returns 0.
                int len = Math.min(size, pcm.length - position[0]);
                System.arraycopy(pcm, position[0], data, offset, len);
                position[0] += len;
                return len;
            }
        });
    }

    private static Intent intent(int engines, String scene) {
        Intent intent = new Intent();
        intent.putExtra(RecognizerIntent.EXT_ENGINE_TYPE, engines);
        // Both scenes get the same value, so whichever engine type is chosen finds it.
        intent.putExtra(RecognizerIntent.EXT_LOCAL_SCENE, scene);
        intent.putExtra(RecognizerIntent.EXT_WEB_SCENE, scene);
        intent.putExtra(RecognizerIntent.EXT_VAD_END_TIME, 500);
        return intent;
    }

    private void awaitMscIdle() throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s, and returns without failing if the engine is
        // still busy.
        for (int i = 0; i < 100 && !recognizer.mscRecognizer.isIdle(); i++) {
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() {
        recognizer = SpeechRecognizer.createInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        recognizer.destory();
    }

    @Test
    public void localRecognitionOfSpeechEndsInLexiconResult() throws Exception {
        recognizer.initAitalk(4);
        // addLexicon's return is checked as 2 for the two words given.
        assertEquals(2, recognizer.addLexicon("contact", new String[] { "张三", "李四" }));
        microphone(300, 800, 1000);

        recognizer.startRecognize(intent(RecognizerIntent.ENGINE_LOCAL, "contact"), listener);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // One begin, one end, then exactly one result naming the first lexicon word.
        assertEquals("[begin, end, result 张三]", events.toString());
    }

    @Test
    public void webRecognitionAnswersWithUploadedWord() throws Exception {
        recognizer.initMsc("YOUR_APP_ID", 15000);
        // Waits for the engine to settle after initMsc before the upload is sent.
        awaitMscIdle();
        recognizer.uploadCustomData(new String[] { "王五" }, "contact", null, listener);
        assertTrue(uploaded.await(10, TimeUnit.SECONDS));
        // the engine thread answers the upload before it marks itself idle again
        awaitMscIdle();
        microphone(300, 800, 1000);

        recognizer.startRecognize(intent(RecognizerIntent.ENGINE_WEB, VaMscConfig.SCENE_SMS), listener);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The upload's callback comes first with code 0, then the uploaded word is recognised
        // under the SMS scene.
        assertEquals("[uploaded 0, begin, end, result 王五]", events.toString());
    }

    /** The web engine uninitialised and at once set up again: it is ready again. */
    @Test
    public void theWebEngineSetUpRightAfterItsShutdownIsReady() throws Exception {
        recognizer.initMsc("YOUR_APP_ID", 15000);
        awaitMscIdle();
        // Uninitialised directly on the inner engine, then set up again at once through the
        // recognizer, with no wait in between.
        recognizer.mscRecognizer.uninitialize();
        recognizer.initMsc("YOUR_APP_ID", 15000);
        awaitMscIdle();
        assertTrue(recognizer.mscRecognizer.isIdle());
    }

    /** The wake-word engine (its data files from the assets) wakes on speech. */
    @Test
    public void wakeWordModeEndsInWakeResult() throws Exception {
        microphone(300, 800, 1000);

        // No init call and a null scene: the wake engine is started from the intent alone.
        recognizer.startRecognize(intent(RecognizerIntent.ENGINE_WAKE, null), listener);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // A single result with empty text; no begin or end callback is expected.
        assertEquals("[result ]", events.toString());
    }

    @Test
    public void silenceEndsInNoMatch() throws Exception {
        recognizer.initAitalk(4);
        recognizer.addLexicon("contact", new String[] { "张三" });
        // 3500 ms of silence, 56000 samples, with no tone and no tail.
        microphone(3500, 0, 0);

        recognizer.startRecognize(intent(RecognizerIntent.ENGINE_LOCAL, "contact"), listener);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The list holds just the error code, with no begin or end before it.
        assertEquals("[error 800003]", events.toString());
    }
}
