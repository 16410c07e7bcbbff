/*
 * Logs a boot-complete message on each broadcast it receives, and only when
 * FamilyApplication.isDebug is set.
 */
package com.zalralix.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (FamilyApplication.isDebug) {
			Log.e("BootReceiver", "onReceive boot complete");
		}
	}
}
