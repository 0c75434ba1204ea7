/*
 * Defines the cross-process contract for a speech service that offers recognition, text search,
 * grammar and lexicon loading, and text-to-speech, along with the Binder plumbing for both sides.
 * A client wraps the service's IBinder with Stub.asInterface, which returns either the local
 * object or a Proxy. Each Proxy method writes the descriptor token and its arguments into a
 * Parcel, sends them under a fixed transaction code, and then reads back an exception status and
 * any result. On the serving side, Stub.onTransact matches the code, checks the token, reads the
 * arguments in the order they were written, calls the concrete method and writes the reply. Both
 * peers must agree on every code number and on the field order of every call.
 */
package com.iflytek.business.speech;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeechService extends IInterface {
    
    public static abstract class Stub extends Binder implements ISpeechService
    {
        /**
         * Interface token written first in every request and checked with enforceInterface when a
         * request arrives. The constructor also uses it as the key for registering the local
         * implementation, so changing it means client and service builds must both change.
         */
        private static final String DESCRIPTOR = "com.iflytek.business.speech.ISpeechService";
        
        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, running from 0 to
         * 10. Proxy and onTransact must map each method to the same code, so renumbering any one
         * of them breaks compatibility with a peer built on the old numbering.
         */
        static final int TRANSACTION_startRecognize = IBinder.FIRST_CALL_TRANSACTION;
        
        static final int TRANSACTION_stopRecognize = IBinder.FIRST_CALL_TRANSACTION + 1;
        
        static final int TRANSACTION_abortRecognize = IBinder.FIRST_CALL_TRANSACTION + 2;
        
        static final int TRANSACTION_isRecognizing = IBinder.FIRST_CALL_TRANSACTION + 3;
        
        static final int TRANSACTION_uploadCustomData = IBinder.FIRST_CALL_TRANSACTION + 4;
        
        static final int TRANSACTION_searchText = IBinder.FIRST_CALL_TRANSACTION + 5;
        
        static final int TRANSACTION_buildGrammar = IBinder.FIRST_CALL_TRANSACTION + 6;
        
        static final int TRANSACTION_addLexicon = IBinder.FIRST_CALL_TRANSACTION + 7;
        
        static final int TRANSACTION_speak = IBinder.FIRST_CALL_TRANSACTION + 8;
        
        static final int TRANSACTION_isSpeaking = IBinder.FIRST_CALL_TRANSACTION + 9;
    
        static final int TRANSACTION_stopSpeak = IBinder.FIRST_CALL_TRANSACTION + 10;
        
        /**
         * Registers this object as the local implementation for DESCRIPTOR. That registration is
         * what lets asInterface return it directly when caller and service share a process.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder. Returns the local object itself when queryLocalInterface
         * finds one of this type, so no parceling happens. Otherwise returns a new Proxy that
         * sends every call through transact.
         */
        public static ISpeechService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin ==  null || !(iin instanceof ISpeechService))
            {
                return new Proxy(obj);
            }
            return (ISpeechService) iin;
        }
        
        private static class Proxy implements ISpeechService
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
            
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void startRecognize(Intent recognizerIntent,
                    IRecognitionListener listener) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag for the nullable Intent: 1 followed by the Intent's fields, or
                    // 0 alone. The receiver reads this int first to decide whether to unparcel an
                    // Intent, so a null Intent arrives as null rather than as an empty Intent.
                    if (recognizerIntent != null)
                    {
                        _data.writeInt(1);
                        recognizerIntent.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // The listener travels as its binder so the service can call back into this
                    // process. A null listener is written as a null binder.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_startRecognize, _data, _reply, 0);
                    // Must run before any result is read. It throws the exception the service
                    // recorded in the reply, or consumes the no-exception marker so the read
                    // position moves onto the payload.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopRecognize(IRecognitionListener listener)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_stopRecognize, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void abortRecognize(IRecognitionListener listener)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_abortRecognize, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isRecognizing(IRecognitionListener listener)
                    throws RemoteException
            {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_isRecognizing, _data, _reply, 0);
                    _reply.readException();
                    // Booleans cross the wire as ints, and any nonzero value counts as true. This
                    // matches onTransact writing 1 for true and 0 for false.
                    _result = _reply.readInt() != 0;
                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void uploadCustomData(String[] data, String type, IRecognitionListener listener)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order here (array, then type, then listener) must match the read order
                    // in the uploadCustomData case of onTransact. The array is stored length-first
                    // and rebuilt there with createStringArray.
                    _data.writeStringArray(data);
                    _data.writeString(type);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_uploadCustomData, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

			public void searchText(String dataType, String data, IRecognitionListener listener)
					throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dataType);
                    _data.writeString(data);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_searchText, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public boolean buildGrammar(byte[] grammarContent) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The grammar bytes go as one length-prefixed array, which the service side
                    // recreates with createByteArray.
                    _data.writeByteArray(grammarContent);
                    mRemote.transact(TRANSACTION_buildGrammar, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public int addLexicon(String name, String[] items) throws RemoteException {
                int errCode = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeStringArray(items);
                    mRemote.transact(TRANSACTION_addLexicon, _data, _reply, 0);
                    _reply.readException();
                    // Integer status from the service, passed to the caller unchanged. Its meaning
                    // is defined by the service implementation.
                    errCode = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                // Reached only after finally has recycled both Parcels. If transact or
                // readException throws, the method exits with that exception and never gets here.
                return errCode;
            }

            @Override
            public void speak(final String text, final String[] params, ITtsListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    // The order is text, then params, then listener, which mirrors the reads in
                    // the speak case of onTransact.
                    _data.writeStringArray(params);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_speak, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSpeaking(ITtsListener listener) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_isSpeaking, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopSpeak(ITtsListener listener) throws RemoteException {
                int _result = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_stopSpeak, _data, _reply, 0);
                    _reply.readException();
                    // Unlike isSpeaking, the raw int is returned rather than being turned into a
                    // boolean.
                    _result = _reply.readInt();
                    return _result;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        
        /**
         * On the service side, the Stub is itself the binder handed out to clients.
         */
        public IBinder asBinder()
        {
            return this;
        }
        
        /**
         * Dispatches an incoming call by its code. Each case checks the interface token, reads the
         * arguments in exactly the order the Proxy wrote them, invokes the implementation, and
         * then writes the no-exception marker followed by any result. Codes not listed here are
         * passed on to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            // Answers a descriptor query with the token string and reads no arguments.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_startRecognize:
                {
                    // enforceInterface rejects a request whose leading token is not DESCRIPTOR, so
                    // a request built for another interface never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent;
                    // Mirrors the Proxy's presence flag: a nonzero value means an Intent follows.
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    }
                    else {
                        intent = null;
                    }
                    IRecognitionListener listener = IRecognitionListener.Stub.asInterface(data.readStrongBinder());
                    this.startRecognize(intent, listener);
                    // Written only after the implementation returns normally. If it throws,
                    // nothing is written here and the exception leaves onTransact.
                    reply.writeNoException();
                    return true;
                }
                
            case TRANSACTION_stopRecognize:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IRecognitionListener listener = IRecognitionListener.Stub.asInterface(data.readStrongBinder());
                    this.stopRecognize(listener);
                    reply.writeNoException();
                    return true;
                }
                
            case TRANSACTION_abortRecognize:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IRecognitionListener listener = IRecognitionListener.Stub.asInterface(data.readStrongBinder());
                    this.abortRecognize(listener);
                    reply.writeNoException();
                    return true;
                }
                
            case TRANSACTION_isRecognizing:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IRecognitionListener listener = IRecognitionListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.isRecognizing(listener);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                
            case TRANSACTION_uploadCustomData:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _data = data.createStringArray();
                    String type = data.readString();
                    IRecognitionListener listener = IRecognitionListener.Stub.asInterface(data.readStrongBinder());
                    this.uploadCustomData(_data, type, listener);
                    reply.writeNoException();
                    return true;
                }
                
            // The cases from here on have no braces, so their local variables share one scope
            // across the switch. That is why they use distinct names such as text1 and listener1
            // to listener3.
            case TRANSACTION_searchText:
                data.enforceInterface(DESCRIPTOR);
                String dataType = data.readString();
                String text = data.readString();
                IRecognitionListener listener = IRecognitionListener.Stub.asInterface(data.readStrongBinder());
                this.searchText(dataType, text, listener);
                reply.writeNoException();
                return true;
                
            case TRANSACTION_buildGrammar:
                data.enforceInterface(DESCRIPTOR);
                byte[] grammarContent = data.createByteArray();
                boolean _result = this.buildGrammar(grammarContent);
                reply.writeNoException();
                // The boolean result is encoded as 1 or 0 after the no-exception marker, which is
                // the layout the Proxy reads back.
                reply.writeInt(_result ? 1 : 0);
                return true;
                
            case TRANSACTION_addLexicon:
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                String[] dataArr = data.createStringArray();
                // The status int is written back unchanged after the no-exception marker.
                int err = this.addLexicon(name, dataArr);
                reply.writeNoException();
                reply.writeInt(err);
                return true;
                
            case TRANSACTION_speak:
                data.enforceInterface(DESCRIPTOR);
                String text1 = data.readString();
                String[] params = data.createStringArray();
                ITtsListener listener1 = ITtsListener.Stub.asInterface(data.readStrongBinder());
                this.speak(text1, params, listener1);
                reply.writeNoException();
                return true;
                
            case TRANSACTION_isSpeaking:
                data.enforceInterface(DESCRIPTOR);
                ITtsListener listener2 = ITtsListener.Stub.asInterface(data.readStrongBinder());
                boolean flag = this.isSpeaking(listener2);
                reply.writeNoException();
                reply.writeInt(flag ? 1 : 0);
                return true;
                
            case TRANSACTION_stopSpeak:
                data.enforceInterface(DESCRIPTOR);
                ITtsListener listener3 = ITtsListener.Stub.asInterface(data.readStrongBinder());
                int err1 = this.stopSpeak(listener3);
                reply.writeNoException();
                reply.writeInt(err1);
                return true;
            }
            // Codes not handled above, including any a newer peer might send, go to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
    
    void startRecognize(Intent recognizerIntent, IRecognitionListener listener)
            throws RemoteException;
    
    void stopRecognize(IRecognitionListener listener)
        throws RemoteException;
    
    void abortRecognize(IRecognitionListener listener)
        throws RemoteException;
    
    /**
     * The result reflects the service's answer for the given listener.
     */
    boolean isRecognizing(IRecognitionListener listener)
        throws RemoteException;
    
    void uploadCustomData(String[] data, String dataType, IRecognitionListener listener)
        throws RemoteException;
    
    void searchText(String dataType, String data, IRecognitionListener listener)
        throws RemoteException;
    
    /**
     * The service's boolean outcome, carried over the wire as an int.
     */
    boolean buildGrammar(byte[] grammarContent) throws RemoteException;
    
    /**
     * Integer status chosen by the service and returned to the caller as-is.
     */
    int addLexicon(String name, String[] items) throws RemoteException;
    
    void speak(final String text, final String[] params, final ITtsListener listener) throws RemoteException;
    
    boolean isSpeaking(final ITtsListener listener) throws RemoteException;
    
    /**
     * Integer status from the service, sent back as a raw int.
     */
    int stopSpeak(final ITtsListener listener) throws RemoteException;
}
