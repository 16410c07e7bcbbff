package com.zalralix.family.xmpp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.aidl.FamilyServiceStub;
import com.zalralix.family.aidl.IFamilyService;

final class DataControlSetConnection implements ServiceConnection {
    private final String payload;
    private final String from;

    DataControlSetConnection(String payload, String from) {
        this.payload = payload;
        this.from = from;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        XmppCommandHandler.logDebug("onFamilyServiceConnected:setDataControl payload=" + payload);
        IFamilyService familyService = FamilyServiceStub.asInterface(service);
        try {
            int ret = familyService.queryItemWithKey("com.zalralix.family", payload);
            if (ret >= 0) {
                // answer with the state after the change
                String state = familyService.fetchItemInfo("com.zalralix.family");
                XmppPacketSender.setDataControlResponse(from, "0000", state);
            } else {
                XmppPacketSender.setDataControlResponse(from, "0001", "");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            XmppPacketSender.setDataControlResponse(from, "0001", "");
        } finally {
            FamilyApplication.getInstance().unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        XmppCommandHandler.logDebug("onFamilyServiceDisconnected:setDataControl");
    }
}
