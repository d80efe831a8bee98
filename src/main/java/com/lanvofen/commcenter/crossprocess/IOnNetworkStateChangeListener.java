/*
 * Binder interface in the form AIDL generates, carrying one callback, onNetworkStateChange(int),
 * between processes. A receiving object extends Stub and implements the method. A caller turns an
 * IBinder into the interface with asInterface: in the same process it gets the Stub object itself,
 * and otherwise a Proxy that marshals the call. The Proxy writes the interface token and then the
 * int; onTransact checks the token, reads the int and calls the implementation. Both sides must
 * therefore agree on the descriptor, the transaction code and the write/read order.
 */
package com.lanvofen.commcenter.crossprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnNetworkStateChangeListener extends IInterface {
    abstract class Stub extends Binder implements IOnNetworkStateChangeListener{
        /**
         * Both ends must use the same string; enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener";
        /**
         * The only call code; a second method would take FIRST_CALL_TRANSACTION + 1.
         */
        static final int TRANSACTION_onNetworkStateChange = Binder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {//构造
            // attachInterface lets queryLocalInterface return this object in its own process, so
            // asInterface skips the Proxy there.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IOnNetworkStateChangeListener asInterface(IBinder obj){
            if(obj == null){
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof IOnNetworkStateChangeListener){
                return (IOnNetworkStateChangeListener)iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code){
                // Answers the platform's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNetworkStateChange:{
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    this.onNetworkStateChange(state);
                    // Pairs with the Proxy's readException, which rethrows an exception if the
                    // remote side wrote one instead.
                    reply.writeNoException();
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOnNetworkStateChangeListener{
            private IBinder mRemote;
            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onNetworkStateChange(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    // Flags 0 makes the call synchronous: the caller blocks until the remote
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onNetworkStateChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }


    void onNetworkStateChange(int state) throws RemoteException;
}
