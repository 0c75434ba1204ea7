/*
 * Binder plumbing for the gesture callback. The service calls Proxy, which writes the interface
 * token, a presence flag and the GestureEvent fields into a parcel and makes a synchronous
 * transaction. In the listener's process, Stub.onTransact checks the token, rebuilds the event and
 * calls onGestureChanged or onHeartRateChanged on the implementation. Both calls share one wire
 * format and differ only in transaction code.
 */
package com.solviria.android.service.gesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the gesture service (AIDL): gestures in gesture mode, heart-rate states in heart mode.
 */
public interface IGestureListener extends IInterface {

    public static abstract class Stub extends Binder implements IGestureListener
    {
        private static final String DESCRIPTOR = "com.solviria.android.service.gesture.IGestureListener";

        /**
         * Codes are fixed by position; proxy and stub must agree on them, so new calls go after
         * these.
         */
        static final int TRANSACTION_onGestureChanged = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onHeartRateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it in its own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGestureListener asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is returned as is and called directly; anything else, including a
            // remote binder, gets a Proxy that marshals calls.
            if (iin == null || !(iin instanceof IGestureListener))
            {
                return new Proxy(obj);
            }
            return (IGestureListener) iin;
        }

        private static class Proxy implements IGestureListener
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            private void call(int code, GestureEvent event) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 or 0 tells the receiver whether event fields follow, so a null
                    // event survives the call.
                    if (event != null)
                    {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous: it waits until the listener's onTransact
                    // has run.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                }
                finally
                {
                    // Both parcels return to the pool on every path, including a failed transact.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGestureChanged(GestureEvent event) throws RemoteException
            {
                call(TRANSACTION_onGestureChanged, event);
            }

            public void onHeartRateChanged(GestureEvent event) throws RemoteException
            {
                call(TRANSACTION_onHeartRateChanged, event);
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
                // Answers the system's descriptor query.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onGestureChanged:
            case TRANSACTION_onHeartRateChanged:
                data.enforceInterface(DESCRIPTOR);
                // Mirrors the proxy's presence flag: 0 yields a null event.
                GestureEvent event = data.readInt() != 0 ? GestureEvent.CREATOR.createFromParcel(data) : null;
                if (code == TRANSACTION_onGestureChanged)
                {
                    this.onGestureChanged(event);
                }
                else
                {
                    this.onHeartRateChanged(event);
                }
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void onGestureChanged(GestureEvent event) throws RemoteException;

    /**
     * @param event gestureReserved is the state: 0 no finger on the sensor, 1 finger but no stable
     *            data, 2 measuring, 3 pulse available (heartRate then holds it, 0 to 180)
     */
    void onHeartRateChanged(GestureEvent event) throws RemoteException;
}
