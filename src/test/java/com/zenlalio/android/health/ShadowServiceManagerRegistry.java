package com.zenlalio.android.health;

import android.app.Application;
import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's ServiceManager as a system-uid program finds it: a service added under a name is
 * found under that name (the gesture service program registers itself so). Each test is a new
 * boot of the host: what was added goes with the test's application.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceManagerRegistry extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new HashMap<String, IBinder>();
    private static Application booted;

    private static Map<String, IBinder> added() {
        if (booted != RuntimeEnvironment.getApplication()) {
            booted = RuntimeEnvironment.getApplication();
            added.clear();
        }
        return added;
    }

    @Implementation
    protected static synchronized void addService(String name, IBinder service) {
        added().put(name, service);
    }

    @Implementation
    protected static synchronized IBinder getService(String name) {
        return added().containsKey(name) ? added.get(name) : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static synchronized IBinder checkService(String name) {
        return added().containsKey(name) ? added.get(name) : ShadowServiceManager.checkService(name);
    }
}
