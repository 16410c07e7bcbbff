package com.zalralix.family.xmpp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.aidl.FamilyServiceStub;
import com.zalralix.family.aidl.IFamilyService;

final class GpsToggleServiceConnection implements ServiceConnection {
    private final boolean enable;
    private final String from;
    private final int option;

    GpsToggleServiceConnection(boolean enable, String from, int option) {
        this.enable = enable;
        this.from = from;
        this.option = option;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        XmppCommandHandler.logDebug("onFamilyServiceConnected:toggleGps enable=" + enable);
        IFamilyService familyService = FamilyServiceStub.asInterface(service);
        try {
            int ret = familyService.setItemEnabled("com.zalralix.family", enable);
            if (ret >= 0) {
                Message message = FamilyApplication.getInstance().handler.obtainMessage(15, from);
                message.arg1 = 10;
                message.arg2 = option;
                FamilyApplication.getInstance().handler.sendMessageDelayed(message, 2000L);
            } else {
                XmppPacketSender.basicStatusResponse(from, "0001", 10, option, "");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            XmppPacketSender.basicStatusResponse(from, "0001", 10, option, "");
        } finally {
            FamilyApplication.getInstance().unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        XmppCommandHandler.logDebug("onFamilyServiceDisconnected:toggleGps");
    }
}
