/*
 * Defines the calls a client can make on the radio player service and carries them across
 * processes with Binder. Stub is the service side: it registers under a descriptor string, and
 * onTransact checks that token, reads arguments from the Parcel, calls the matching abstract
 * method and writes a no-exception marker followed by any result. Proxy is the client side: each
 * method writes the token and arguments, transacts with a fixed code and reads the marker and
 * result back in the same order. asInterface returns the local object when one exists and a Proxy
 * otherwise.
 */
package com.zenvino.internetradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * When called through a Proxy, each method can throw RemoteException if the transaction fails or
 * the service's process has died.
 */
public interface RadioPlayerServiceInterface extends IInterface {

    void mPlay(String channel, String url)
            throws RemoteException;

    void mStop()
            throws RemoteException;

    void mPause()
            throws RemoteException;

    void mReset()
            throws RemoteException;

    boolean isPlaying()
            throws RemoteException;

    String getCurrentChannel()
            throws RemoteException;

    String getCurrentUrl()
            throws RemoteException;

    int seek(int position) throws RemoteException;

    int position() throws RemoteException;

    int duration() throws RemoteException;


    abstract class Stub extends Binder implements RadioPlayerServiceInterface {
        private static final String DESCRIPTOR = "com.zenvino.internetradio.RadioPlayerServiceInterface";
        /**
         * Both sides use these codes, so any change must keep Stub and Proxy matched. The
         * numbering does not follow the declaration order above: mPause is +1 and mStop is +2.
         */
        static final int TRANSACTION_mPlay = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_mPause = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_mStop = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_mReset = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getCurrentChannel = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getCurrentUrl = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_position = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_duration = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_seek = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a RadioPlayerServiceInterface
         * interface, generating a proxy if needed.
         */
        public static RadioPlayerServiceInterface asInterface(IBinder obj) {
            if (obj == null) return null;

            // A non-null result means the binder lives in this process, so the object is returned
            // directly and calls run without Parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof RadioPlayerServiceInterface))
                return (RadioPlayerServiceInterface) iin;

            // Otherwise a new Proxy wraps the remote binder on every call.
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Runs on a binder thread for each incoming call; the code picks the method, and the
            // layout of data must match what the Proxy wrote.
            String descriptor = DESCRIPTOR;
            boolean bResult;
            switch (code) {
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;

                case TRANSACTION_mPlay:
                    // Reads and checks the token the Proxy wrote first; a mismatch throws
                    // SecurityException, so arguments are read only after this.
                    data.enforceInterface(descriptor);
                    // Arguments are read in the order the Proxy wrote them: channel, then URL.
                    mPlay(data.readString(), data.readString());
                    // Written before any result so that the Proxy's readException consumes it
                    // first.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_mPause:
                    data.enforceInterface(descriptor);
                    mPause();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_mStop:
                    data.enforceInterface(descriptor);
                    mStop();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_mReset:
                    data.enforceInterface(descriptor);
                    mReset();
                    reply.writeNoException();
                    return true;


                case TRANSACTION_isPlaying:
                    data.enforceInterface(descriptor);
                    bResult = isPlaying();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt((bResult) ? 1 : 0);
                    return true;

                case TRANSACTION_getCurrentChannel:
                    data.enforceInterface(descriptor);
                    String channel = getCurrentChannel();
                    reply.writeNoException();
                    // writeString accepts null, so a cleared channel reaches the client as null.
                    reply.writeString(channel);
                    return true;

                case TRANSACTION_getCurrentUrl:
                    data.enforceInterface(descriptor);
                    String url = getCurrentUrl();
                    reply.writeNoException();
                    reply.writeString(url);
                    return true;

                case TRANSACTION_seek:
                    data.enforceInterface(descriptor);
                    // The single int is the position the Proxy wrote after the token.
                    int res = seek(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;

                case TRANSACTION_position:
                    data.enforceInterface(descriptor);
                    int pos = position();
                    reply.writeNoException();
                    reply.writeInt(pos);
                    return true;
                case TRANSACTION_duration:
                    data.enforceInterface(descriptor);
                    int dur = duration();
                    reply.writeNoException();
                    reply.writeInt(dur);
                    return true;
            }

            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Holds only the remote binder. Each call obtains two Parcels and recycles them in
         * finally, so they return to the pool even when transact or readException throws.
         */
        private static class Proxy implements RadioPlayerServiceInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The same descriptor the Stub enforces.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void mPlay(String channel, String url)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(channel);
                    data.writeString(url);
                    // Flags 0 makes the call synchronous: transact blocks until the service has
                    // run onTransact and filled reply.
                    remote.transact(Stub.TRANSACTION_mPlay, data, reply, 0);
                    // Rethrows any exception the service recorded, before a result is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void mStop()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_mStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void mPause()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_mPause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void mReset()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_mReset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaying()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isPlaying, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the Stub's 1/0 encoding.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentChannel()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getCurrentChannel, data, reply, 0);
                    reply.readException();
                    // May be null when the service has no current channel.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentUrl()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getCurrentUrl, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int seek(int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the Stub's single readInt.
                    data.writeInt(position);
                    remote.transact(Stub.TRANSACTION_seek, data, reply, 0);
                    reply.readException();
                    // Whatever the service's seek returned, passed through unchanged.
                    return reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int position() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_position, data, reply, 0);
                    reply.readException();
                    // The service's position, or -1 when it is not playing.
                    return reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int duration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_duration, data, reply, 0);
                    reply.readException();
                    // The service's duration, or -1 when it is not playing.
                    return reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
