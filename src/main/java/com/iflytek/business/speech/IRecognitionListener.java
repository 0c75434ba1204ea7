/*
 * Defines the Binder callback contract a recognizer uses to report volume, start and end of
 * speech, partial and final results, errors, search results and custom-data upload outcomes. Stub
 * is the receiving side: it registers itself under DESCRIPTOR, and onTransact unpacks each call
 * code into the matching interface method. asInterface gives callers either the local Stub itself
 * or a Proxy that packs the arguments into a Parcel and sends them through transact. Proxy and
 * onTransact must agree on the transaction codes and on the order fields are written and read, or
 * the receiver misreads the data.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 语音识别回调（AIDL 接口）
 */
public interface IRecognitionListener extends IInterface {

    /**
     * Base class for listeners; subclasses implement the eight callbacks and receive calls from
     * other processes through onTransact.
     */
    public static abstract class Stub extends Binder implements IRecognitionListener
    {
        /**
         * Interface token written at the start of every outgoing Parcel and checked with
         * enforceInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.iflytek.business.speech.IRecognitionListener";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION. onTransact relies on this to reject
         * anything outside onVolumeChanged..onUploadCustomData before its switch, so a new
         * callback must take the next number and the range check must move with it.
         */
        static final int TRANSACTION_onVolumeChanged = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onBeginningOfSpeech = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onEndOfSpeech = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onPartialResults = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_onResults = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_onSearchResults = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_onUploadCustomData = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object and skip the Proxy when caller and listener share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRecognitionListener asInterface(IBinder obj)
        {
            // A null binder gives null rather than a Proxy.
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder with no local interface, or one of another type, belongs to another
            // process, so calls go through a Proxy.
            if (iin == null || !(iin instanceof IRecognitionListener))
            {
                return new Proxy(obj);
            }
            return (IRecognitionListener) iin;
        }

        private static class Proxy implements IRecognitionListener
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
             * Sends one blocking call (flags 0), then rethrows any exception the receiver wrote
             * into the reply. Both Parcels are recycled in finally, even when transact throws, so
             * the caller must not touch _data after call returns.
             */
            private void call(int code, Parcel _data) throws RemoteException
            {
                Parcel _reply = Parcel.obtain();
                try
                {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Every outgoing Parcel starts with the interface token so that the receiver's
             * enforceInterface accepts it.
             */
            private Parcel obtain()
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            public void onVolumeChanged(int volume) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(volume);
                call(TRANSACTION_onVolumeChanged, _data);
            }

            public void onBeginningOfSpeech() throws RemoteException
            {
                call(TRANSACTION_onBeginningOfSpeech, obtain());
            }

            public void onEndOfSpeech() throws RemoteException
            {
                call(TRANSACTION_onEndOfSpeech, obtain());
            }

            public void onPartialResults(List results) throws RemoteException
            {
                Parcel _data = obtain();
                // writeTypedList writes the list size and then each element through writeToParcel;
                // the receiver rebuilds the elements with RecognizerResult.CREATOR, so the items
                // must be RecognizerResult objects.
                _data.writeTypedList(results);
                call(TRANSACTION_onPartialResults, _data);
            }

            public void onResults(List results) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeTypedList(results);
                call(TRANSACTION_onResults, _data);
            }

            public void onError(int errorCode) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeInt(errorCode);
                call(TRANSACTION_onError, _data);
            }

            public void onSearchResults(List results, int errorCode) throws RemoteException
            {
                Parcel _data = obtain();
                // The list goes before the error code, the order in which onTransact reads them
                // back.
                _data.writeTypedList(results);
                _data.writeInt(errorCode);
                call(TRANSACTION_onSearchResults, _data);
            }

            public void onUploadCustomData(String grammarId, int errorCode) throws RemoteException
            {
                Parcel _data = obtain();
                _data.writeString(grammarId);
                _data.writeInt(errorCode);
                call(TRANSACTION_onUploadCustomData, _data);
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // A descriptor query is answered without checking any token.
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling.
            if (code < TRANSACTION_onVolumeChanged || code > TRANSACTION_onUploadCustomData)
            {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a Parcel that does not start with this interface's token; enforceInterface
            // throws SecurityException on a mismatch.
            data.enforceInterface(DESCRIPTOR);
            switch (code)
            {
            case TRANSACTION_onVolumeChanged:
                this.onVolumeChanged(data.readInt());
                break;
            case TRANSACTION_onBeginningOfSpeech:
                this.onBeginningOfSpeech();
                break;
            case TRANSACTION_onEndOfSpeech:
                this.onEndOfSpeech();
                break;
            case TRANSACTION_onPartialResults:
                this.onPartialResults(data.createTypedArrayList(RecognizerResult.CREATOR));
                break;
            case TRANSACTION_onResults:
                this.onResults(data.createTypedArrayList(RecognizerResult.CREATOR));
                break;
            case TRANSACTION_onError:
                this.onError(data.readInt());
                break;
            case TRANSACTION_onSearchResults:
                // Java evaluates arguments left to right, so the list is read before the error
                // code, matching Proxy.onSearchResults.
                this.onSearchResults(data.createTypedArrayList(RecognizerResult.CREATOR), data.readInt());
                break;
            // Only TRANSACTION_onUploadCustomData can reach default, because the range check above
            // has already turned away every other code.
            default:
                this.onUploadCustomData(data.readString(), data.readInt());
                break;
            }
            // Writes the no-exception marker that Proxy.call's readException expects. An exception
            // thrown by a callback skips this line and leaves onTransact.
            reply.writeNoException();
            return true;
        }
    }

    void onVolumeChanged(int volume) throws RemoteException;

    void onBeginningOfSpeech() throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onPartialResults(List results) throws RemoteException;

    void onResults(List results) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onSearchResults(List results, int errorCode) throws RemoteException;

    void onUploadCustomData(String grammarId, int errorCode) throws RemoteException;
}
