/*
 * Creates the gesture service implementation when the application process starts and registers it
 * with the system service manager, so other processes can look it up by name.
 */
package com.solviria.android.gestureservice;

import android.app.Application;
import android.os.ServiceManager;
import android.util.Log;

import com.solviria.android.service.gesture.IGestureService;

public class GestureServiceApp extends Application {
    private static final String TAG = "GestureServiceApp";

    /**
     * Clients must look the service up by this same string, which is the interface's fully
     * qualified class name.
     */
    private static final String REMOTE_SERVICE_NAME =
        IGestureService.class.getName();

    private IGestureServiceImpl serviceImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        this.serviceImpl = new IGestureServiceImpl(this);

        ServiceManager.addService(REMOTE_SERVICE_NAME, this.serviceImpl);
        Log.d(TAG, "Registered ["
                + this.serviceImpl.getClass().getName()
                + "] as ["
                + REMOTE_SERVICE_NAME
                + "]");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "Terminated");
    }
}
