/*
 * Passes offline map state broadcasts to OfflineMapSettings, reading the "type" and "state" int
 * extras.
 */
package com.zalralix.family.assistant.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OfflineMapStateReceiver extends BroadcastReceiver {
    final OfflineMapSettings settings;

    OfflineMapStateReceiver(OfflineMapSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Missing extras arrive as -1, which the settings callback receives unchanged.
        int type = intent.getIntExtra("type", -1);
        int state = intent.getIntExtra("state", -1);
        settings.onOfflineMapStateChanged(type, state);
    }
}
