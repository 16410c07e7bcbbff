package com.zalralix.family.xmpp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.aidl.FamilyServiceStub;
import com.zalralix.family.aidl.IFamilyService;

final class UnlockServiceConnection implements ServiceConnection {
    private final String from;

    UnlockServiceConnection(String from) {
        this.from = from;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        XmppCommandHandler.logDebug("onFamilyServiceConnected:unlockPhone");
        IFamilyService familyService = FamilyServiceStub.asInterface(service);
        try {
            int ret = familyService.removeItem("com.zalralix.family");
            if (ret >= 0) {
                XmppPacketSender.unlockResponse(from, "0000");
            } else {
                XmppPacketSender.unlockResponse(from, "0001");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            XmppPacketSender.unlockResponse(from, "0001");
        } finally {
            FamilyApplication.getInstance().unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        XmppCommandHandler.logDebug("onFamilyServiceDisconnected:unlockPhone");
    }
}
