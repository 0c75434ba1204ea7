/*
 * Runs GestureServiceApp under Robolectric and fetches IGestureService from ServiceManager. Both
 * the service and the test's listener are reached through binders that force Parcel marshalling.
 * The test feeds LibGesture finger and swipe input in modes 5 and 3 and compares the ordered event
 * log.
 */
package com.solviria.android.gestureservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.solviria.android.lib.gesture.LibGesture;
import com.solviria.android.service.gesture.Configuration;
import com.solviria.android.service.gesture.GestureEvent;
import com.solviria.android.service.gesture.IGestureListener;
import com.solviria.android.service.gesture.IGestureService;
import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(HealthTestRunner.class)
@Config(application = GestureServiceApp.class)
public class GestureServiceAppTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final IGestureListener.Stub listener = new IGestureListener.Stub() {
        public void onGestureChanged(GestureEvent event) {
            events.add("gesture " + event.gestureId + " length " + event.gestureLength);
        }

        public void onHeartRateChanged(GestureEvent event) {
            events.add("heart " + event.gestureReserved + " rate " + event.heartRate);
        }
    };

    /** the binder as another process holds it: calls go through parcels */
    private static IBinder remote(final IBinder binder) {
        // A plain Binder has no attached interface, so asInterface on it builds a Proxy instead of
        // returning the Stub. Each call is then marshalled and passed on through transact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void listenerGetsHeartRateInMode5AndGesturesInMode3AsConfigured() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.solviria.android.gestureservice.GESTURE");
        IGestureService service = IGestureService.Stub.asInterface(
                remote(ServiceManager.getService(IGestureService.class.getName())));
        service.init();
        service.register(IGestureListener.Stub.asInterface(remote(listener)));

        assertEquals(0, service.setMode(5));
        // Four finger samples give four heart events numbered 0 to 3; the rate reads 72 only on
        // the fourth, after three samples of 72.
        LibGesture.putFinger(0);
        for (int i = 0; i < 3; i++) {
            LibGesture.putFinger(72);
        }
        assertEquals(0, service.setMode(3));
        // From (10,50) to (90,60) the swipe spans √(80² + 10²) ≈ 80.6, which is logged as length
        // 81 with gesture id 2.
        LibGesture.swipe(10, 50, 90, 60);
        // the sensor turned a quarter: a swipe to the right is one down
        Configuration turned = new Configuration();
        turned.transpose = 1;
        service.configure(turned);
        // The same swipe after the transpose keeps its length of 81 but is logged as gesture 4.
        LibGesture.swipe(10, 50, 90, 60);
        service.setMode(0);

        assertEquals("[heart 0 rate 0, heart 1 rate 0, heart 2 rate 0, heart 3 rate 72, gesture 2 length 81, gesture 4 length 81]",
                events.toString());
    }
}
