/*
 * Serves a remote reboot request over a one-time binding to FamilyService. On connect it first
 * replies "0000" to the requester, waits two seconds, then calls deleteItem with the app's own
 * package. A negative result or a RemoteException sends a second reply, "0001", after the success
 * one. The finally block unbinds whatever the outcome.
 */
package com.zalralix.family.xmpp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.aidl.FamilyServiceStub;
import com.zalralix.family.aidl.IFamilyService;

final class RebootServiceConnection implements ServiceConnection {
    private final String from;

    RebootServiceConnection(String from) {
        this.from = from;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        XmppCommandHandler.logDebug("onFamilyServiceConnected:rebootPhone");
        XmppPacketSender.rebootResponse(from, "0000");
        try {
            // Sleeps on the thread that delivers the callback, so the "0000" reply is sent before
            // deleteItem runs; an interrupt only prints the trace and the call continues.
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        IFamilyService familyService = FamilyServiceStub.asInterface(service);
        try {
            int ret = familyService.deleteItem("com.zalralix.family");
            if (ret < 0) {
                XmppPacketSender.rebootResponse(from, "0001");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            XmppPacketSender.rebootResponse(from, "0001");
        } finally {
            FamilyApplication.getInstance().unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        XmppCommandHandler.logDebug("onFamilyServiceDisconnected:rebootPhone");
    }
}
