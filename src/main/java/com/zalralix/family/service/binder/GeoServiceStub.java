package com.zalralix.family.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GeoServiceStub extends Binder implements GeoService {

    public GeoServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static GeoService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local != null && local instanceof GeoService) {
            return (GeoService) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        case TRANSACTION_registerCallback:
            data.enforceInterface(DESCRIPTOR);
            String pkgName = data.readString();
            IBinder callback = data.readStrongBinder();
            String extra = data.readString();
            registerCallback(pkgName, callback instanceof GeoCallbackStub ? (GeoCallbackStub) callback : null, extra);
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static final class Proxy implements GeoService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void registerCallback(String pkgName, GeoCallbackStub callback, String extra)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(pkgName);
                data.writeStrongBinder(callback);
                data.writeString(extra);
                remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
