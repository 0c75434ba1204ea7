/*
 * Defines the Binder callback contract for speech-synthesis playback: playback began, playback
 * completed with an error code, or playback was interrupted. Stub registers under DESCRIPTOR, and
 * onTransact checks the interface token and then maps each transaction code to its callback.
 * asInterface returns the local Stub in the same process and a Proxy otherwise. The Proxy sends
 * every callback as a blocking transact and rethrows any exception reported in the reply.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 语音合成播放回调（AIDL 接口）
 */
public interface ITtsListener extends IInterface {

    public static abstract class Stub extends Binder implements ITtsListener
    {
        private static final String DESCRIPTOR = "com.iflytek.business.speech.ITtsListener";

        /**
         * Three consecutive codes from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on
         * each one.
         */
        static final int TRANSACTION_onPlayBeginCallBack = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onPlayCompletedCallBack = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onInterruptedCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITtsListener asInterface(IBinder obj)
        {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A missing or differently typed local interface means the binder lives in another
            // process, so calls are wrapped in a Proxy.
            if (iin == null || !(iin instanceof ITtsListener))
            {
                return new Proxy(obj);
            }
            return (ITtsListener) iin;
        }

        private static class Proxy implements ITtsListener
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
             * Writes the token, then the int argument only when hasArg is true.
             * onPlayCompletedCallBack is the only caller that passes true, and it is also the only
             * code for which the receiver reads an int. Both Parcels are recycled in finally, even
             * when transact throws.
             */
            private void call(int code, int arg, boolean hasArg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArg)
                    {
                        _data.writeInt(arg);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onPlayBeginCallBack() throws RemoteException
            {
                // The 0 is never written, because hasArg is false; only the token is sent.
                call(TRANSACTION_onPlayBeginCallBack, 0, false);
            }

            public void onPlayCompletedCallBack(int errorCode) throws RemoteException
            {
                call(TRANSACTION_onPlayCompletedCallBack, errorCode, true);
            }

            public void onInterruptedCallback() throws RemoteException
            {
                call(TRANSACTION_onInterruptedCallback, 0, false);
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each callback case checks the token before reading any argument, then writes the
            // no-exception reply that Proxy.call expects.
            switch (code)
            {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onPlayBeginCallBack:
                data.enforceInterface(DESCRIPTOR);
                this.onPlayBeginCallBack();
                reply.writeNoException();
                return true;
            case TRANSACTION_onPlayCompletedCallBack:
                data.enforceInterface(DESCRIPTOR);
                this.onPlayCompletedCallBack(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_onInterruptedCallback:
                data.enforceInterface(DESCRIPTOR);
                this.onInterruptedCallback();
                reply.writeNoException();
                return true;
            }
            // Codes not listed above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void onPlayBeginCallBack() throws RemoteException;

    void onPlayCompletedCallBack(int errorCode) throws RemoteException;

    void onInterruptedCallback() throws RemoteException;
}
