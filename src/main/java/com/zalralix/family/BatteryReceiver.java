package com.zalralix.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {

	final FamilyApplication application;
	
	BatteryReceiver(FamilyApplication app) {
		application = app;
	}
	
	@Override
    public final void onReceive(Context context, Intent intent) {
        // gets the current battery level
        int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        // gets the max level
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // calculates the current percentage
        int percentage = (int) ((float) currentLevel / scale * 100f);
        FamilyApplication.batteryLevel = percentage;

    }
}
