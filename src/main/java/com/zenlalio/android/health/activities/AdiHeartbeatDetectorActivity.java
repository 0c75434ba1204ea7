/*
 * Feeds the base heart-rate test with readings from a gesture service looked up by its interface
 * name. startDetector registers a listener and switches the service to heart mode, and
 * stopDetector switches it back to idle and unregisters. Each reading is passed to
 * onHeartbeatChanged as a state and a rate.
 */
package com.zenlalio.android.health.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solviria.android.service.gesture.GestureEvent;
import com.solviria.android.service.gesture.IGestureListener;
import com.solviria.android.service.gesture.IGestureService;
import com.zenlalio.android.health.util.LogUtils;

/**
 * The heart-rate test on the ADI sensor, through the gesture service (com.solviria).
 */
public class AdiHeartbeatDetectorActivity extends HeartbeatDetectorActivity {

    private static final String TAG = "AdiHeartbeatDetectorActivity";
    private static final int MODE_IDLE = 0;
    private static final int MODE_HEART = 5;

    private IGestureService mGestureService;

    /**
     * The gesture callbacks are ignored. Only heart-rate events are used, and they arrive on the
     * service's callback thread, which is why they go through onHeartbeatChanged instead of
     * touching views.
     */
    private IGestureListener mGestureListener = new IGestureListener.Stub() {
        @Override
        public void onGestureChanged(GestureEvent event) {
        }

        @Override
        public void onHeartRateChanged(GestureEvent event) {
            if (event != null) {
                LogUtils.d(TAG, "heart rate " + event.heartRate + " state " + event.gestureReserved);
                // gestureReserved carries the sensor state (0 to 3) and heartRate the value. A
                // null event is skipped.
                onHeartbeatChanged(event.gestureReserved, event.heartRate);
            }
        }
    };

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up before the base class builds its views. The service is only used once a test
        // starts or the screen pauses.
        mGestureService = IGestureService.Stub.asInterface(ServiceManager.getService(IGestureService.class.getName()));
        super.onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    protected void startDetector() {
        try {
            // The listener is registered before heart mode is set, so it is in place for the first
            // reading. A RemoteException is only logged; the test then gets no readings and its
            // timers end it as no result.
            mGestureService.init();
            mGestureService.register(mGestureListener);
            mGestureService.setMode(MODE_HEART);
        } catch (RemoteException e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected void stopDetector() {
        try {
            // Back to idle before unregistering, so the service stops measuring before the
            // listener goes.
            mGestureService.setMode(MODE_IDLE);
            mGestureService.unregister(mGestureListener);
        } catch (RemoteException e) {
            LogUtils.e(TAG, e);
        }
    }
}
