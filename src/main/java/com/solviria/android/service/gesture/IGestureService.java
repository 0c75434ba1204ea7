/*
 * Binder plumbing for the gesture service. Stub.asInterface wraps a service binder in Proxy, whose
 * methods each get a parcel starting with the interface token from data, add their arguments and
 * pass it to call. call makes a synchronous transaction and recycles both parcels. On the service
 * side, onTransact checks the token, decodes the same arguments and calls the implementation,
 * writing an exception header and, for setMode only, an int result. Listeners travel as binders,
 * so register and unregister hand the service IGestureListener proxies it can call back.
 */
package com.solviria.android.service.gesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The gesture service's interface (AIDL), published in ServiceManager under this class's name.
 */
public interface IGestureService extends IInterface {

    public static abstract class Stub extends Binder implements IGestureService
    {
        private static final String DESCRIPTOR = "com.solviria.android.service.gesture.IGestureService";

        /**
         * Transaction codes follow declaration order from FIRST_CALL_TRANSACTION; proxy and stub
         * use the same constants, so both sides must share this numbering.
         */
        static final int TRANSACTION_setMode = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_configure = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_calibrate = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub()
        {
            // Lets asInterface in the same process return this object without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGestureService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The local implementation is returned directly; otherwise a Proxy wraps the binder.
            if (iin == null || !(iin instanceof IGestureService))
            {
                return new Proxy(obj);
            }
            return (IGestureService) iin;
        }

        private static class Proxy implements IGestureService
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

            /**
             * Every request parcel starts with the token that enforceInterface checks on the other
             * side.
             */
            private Parcel data()
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Takes ownership of _data: it is recycled here, so callers must not touch it after
             * this call.
             */
            private int call(int code, Parcel _data, boolean hasResult) throws RemoteException
            {
                Parcel _reply = Parcel.obtain();
                try
                {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // Only setMode passes true; for the void calls nothing is read and the 0
                    // returned is ignored.
                    return hasResult ? _reply.readInt() : 0;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int setMode(int mode) throws RemoteException
            {
                Parcel _data = data();
                _data.writeInt(mode);
                return call(TRANSACTION_setMode, _data, true);
            }

            public void register(IGestureListener listener) throws RemoteException
            {
                Parcel _data = data();
                // Sends the listener's binder; a null listener goes as a null binder, and the
                // stub's asInterface turns it back into null.
                _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                call(TRANSACTION_register, _data, false);
            }

            public void unregister(IGestureListener listener) throws RemoteException
            {
                Parcel _data = data();
                _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                call(TRANSACTION_unregister, _data, false);
            }

            public void configure(Configuration cfg) throws RemoteException
            {
                Parcel _data = data();
                // Same presence flag as the listener's event: 1 then three ints, or just 0 for
                // null.
                if (cfg != null)
                {
                    _data.writeInt(1);
                    cfg.writeToParcel(_data, 0);
                }
                else
                {
                    _data.writeInt(0);
                }
                call(TRANSACTION_configure, _data, false);
            }

            public void init() throws RemoteException
            {
                // No arguments: the parcel holds only the token.
                call(TRANSACTION_init, data(), false);
            }

            public void calibrate() throws RemoteException
            {
                call(TRANSACTION_calibrate, data(), false);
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
                // Answers the system's descriptor query without checking a token.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_setMode:
                data.enforceInterface(DESCRIPTOR);
                int ret = this.setMode(data.readInt());
                // The exception header must come before the result, matching the proxy's
                // readException then readInt.
                reply.writeNoException();
                reply.writeInt(ret);
                return true;
            case TRANSACTION_register:
                data.enforceInterface(DESCRIPTOR);
                // A listener from another process arrives as a Proxy, so the service's later
                // callbacks cross back over Binder.
                this.register(IGestureListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_unregister:
                data.enforceInterface(DESCRIPTOR);
                this.unregister(IGestureListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_configure:
                data.enforceInterface(DESCRIPTOR);
                // A 0 flag yields null, mirroring Proxy.configure.
                this.configure(data.readInt() != 0 ? Configuration.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case TRANSACTION_init:
                // init and calibrate carry no arguments and return nothing, so only the token is
                // checked.
                data.enforceInterface(DESCRIPTOR);
                this.init();
                reply.writeNoException();
                return true;
            case TRANSACTION_calibrate:
                data.enforceInterface(DESCRIPTOR);
                this.calibrate();
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * @param mode 0 idle, 1 to 3 gesture, 5 heart rate
     * @return 0 when the sensor took the mode
     */
    int setMode(int mode) throws RemoteException;

    void register(IGestureListener listener) throws RemoteException;

    void unregister(IGestureListener listener) throws RemoteException;

    void configure(Configuration cfg) throws RemoteException;

    /**
     * Checks that the caller holds the permission com.solviria.android.gestureservice.GESTURE.
     */
    void init() throws RemoteException;

    void calibrate() throws RemoteException;
}
