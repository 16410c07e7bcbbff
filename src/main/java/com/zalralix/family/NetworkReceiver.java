package com.zalralix.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkReceiver extends BroadcastReceiver {

	final FamilyApplication application;
	
	NetworkReceiver(FamilyApplication app) {
		application = app;
	}
	
	@Override
    public final void onReceive(Context context, Intent intent){
        FamilyApplication.logDebug("NetworkReceiver");
        
        FamilyApplication.checkWifiOnlyAllowed(application);

        application.stopOfflineDownloads();

    }

}
