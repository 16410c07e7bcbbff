package com.zalralix.family.xmpp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.aidl.FamilyServiceStub;
import com.zalralix.family.aidl.IFamilyService;

final class DataControlGetConnection implements ServiceConnection {
    private final String from;

    DataControlGetConnection(String from) {
        this.from = from;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        XmppCommandHandler.logDebug("onFamilyServiceConnected:getDataControl");
        IFamilyService familyService = FamilyServiceStub.asInterface(service);
        try {
            String state = familyService.fetchItemInfo("com.zalralix.family");
            if (state != null) {
                XmppPacketSender.dataControlResponse(from, "0000", 1, state);
            } else {
                XmppPacketSender.dataControlResponse(from, "0001", 1, "");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            XmppPacketSender.dataControlResponse(from, "0001", 1, "");
        } finally {
            FamilyApplication.getInstance().unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        XmppCommandHandler.logDebug("onFamilyServiceDisconnected:getDataControl");
    }
}
