/*
 * Handles a one-time binding to FamilyService for a remote reset request. Once connected, it calls
 * addItem with the app's own package. It replies "0000" to the requester when the result is zero
 * or more, and "0001" on a negative result or a RemoteException. The finally block unbinds in
 * every outcome, so each connection callback sends one reply and releases the binding.
 */
package com.zalralix.family.xmpp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.aidl.FamilyServiceStub;
import com.zalralix.family.aidl.IFamilyService;

final class OneKeyRecoverConnection implements ServiceConnection {
    /**
     * Full XMPP address of the requester; the reset reply goes back to it.
     */
    private final String from;

    OneKeyRecoverConnection(String from) {
        this.from = from;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        XmppCommandHandler.logDebug("onFamilyServiceConnected:oneKeyRecover");
        IFamilyService familyService = FamilyServiceStub.asInterface(service);
        try {
            int ret = familyService.addItem("com.zalralix.family");
            if (ret >= 0) {
                XmppPacketSender.resetResponse(from, "0000");
            } else {
                XmppPacketSender.resetResponse(from, "0001");
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            XmppPacketSender.resetResponse(from, "0001");
        } finally {
            FamilyApplication.getInstance().unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        XmppCommandHandler.logDebug("onFamilyServiceDisconnected:oneKeyRecover");
    }
}
