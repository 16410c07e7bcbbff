package com.zalralix.family.service.binder;

import android.os.IInterface;
import android.os.RemoteException;

public interface GeoService extends IInterface {
    /** The vendor ROM's app holding CdGeoService */
    String PACKAGE = "com.zalralix.geoservice";
    String DESCRIPTOR = "com.zalralix.location.IGeoService";
    int TRANSACTION_registerCallback = 1;

    void registerCallback(String pkgName, GeoCallbackStub callback, String extra)
            throws RemoteException;
}
