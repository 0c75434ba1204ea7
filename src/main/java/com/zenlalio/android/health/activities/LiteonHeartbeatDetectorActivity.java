/*
 * Connects a gesture heartbeat detector to the base heartbeat screen, with the activity itself as
 * the event listener. The detector is created while the content view is built, started and stopped
 * through the base class's startDetector and stopDetector hooks, and each heart-rate event is
 * passed on to onHeartbeatChanged.
 */
package com.zenlalio.android.health.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatDetector;
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatEvent;
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatEventListener;
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatMode;
import com.zenlalio.android.health.util.LogUtils;

public class LiteonHeartbeatDetectorActivity extends HeartbeatDetectorActivity implements
        GestureHeartbeatEventListener {

    private static final String TAG = "LiteonHeartbeatDetectorActivity";

    private GestureHeartbeatDetector mGestureHeartbeatDetector;

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The detector is built before the base call, so the field is already set for any
        // base-class code run inside onCreateContentView.
        mGestureHeartbeatDetector = new GestureHeartbeatDetector(this);
        super.onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    protected void startDetector() {
        // Mode and listener are applied on every start, before start().
        mGestureHeartbeatDetector.setMode(GestureHeartbeatMode.MODE_HEART_RATE);
        mGestureHeartbeatDetector.setGestureEventListener(this);
        mGestureHeartbeatDetector.start();
    }

    @Override
    protected void stopDetector() {
        mGestureHeartbeatDetector.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming applies the mode and listener again but does not start the detector;
        // startDetector does that.
        mGestureHeartbeatDetector.setMode(GestureHeartbeatMode.MODE_HEART_RATE);
        mGestureHeartbeatDetector.setGestureEventListener(this);
    }

    @Override
    public void onHeartRateChanged(GestureHeartbeatEvent event) {
        // Null events are dropped; otherwise gestureReserved and heartRate go to
        // onHeartbeatChanged in that order.
        if (event != null) {
            LogUtils.d(TAG, "--------------->\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + event.heartRate + " \u05f4\u032c\ufffd\ufffd" + event.gestureReserved);
            onHeartbeatChanged(event.gestureReserved, event.heartRate);
        }
    }
}
