package com.zalralix.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralix.family.xmpp.XmppManager;

final class ShutdownReceiver extends BroadcastReceiver {
    final FamilyApplication application;

    ShutdownReceiver(FamilyApplication app) {
        application = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        FamilyApplication.logDebug("shutdownReceiver,action=" + intent.getAction());

        XmppManager.shutdown();
    }
}
