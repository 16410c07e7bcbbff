package com.zalralix.family.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GeoCallbackStub extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.zalralix.location.IGeoCallback";
    public static final int TRANSACTION_onLocationReport = 1;
    public static final int TRANSACTION_onStatusReport = 2;

    public GeoCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract void onLocationReport(int ret, double lat, double lng, String province,
            String city, String district, String fullAddr, String country) throws RemoteException;

    public abstract void onStatusReport(int status, String arg1, String arg2, String arg3,
            String arg4, String arg5, String arg6) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        case TRANSACTION_onLocationReport:
            data.enforceInterface(DESCRIPTOR);
            onLocationReport(data.readInt(), data.readDouble(), data.readDouble(), data.readString(),
                    data.readString(), data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            return true;
        case TRANSACTION_onStatusReport:
            data.enforceInterface(DESCRIPTOR);
            onStatusReport(data.readInt(), data.readString(), data.readString(), data.readString(),
                    data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
