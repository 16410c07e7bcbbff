package com.zalralix.family.rdp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

public class RdpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Forwards all extras as message what=3 to the manager's handler. Broadcasts without
        // extras are dropped.
        RdpManager manager = RdpManager.getInstance();
        Bundle extras = intent.getExtras();
        if (extras != null) {

            Message msg = manager.rdpHandler.obtainMessage(3, extras);
            manager.rdpHandler.sendMessage(msg);
        }
    }
}
