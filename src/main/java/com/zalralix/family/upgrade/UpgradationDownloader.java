/*
 * Broadcast receiver for download manager events. A completed download with a positive id is
 * handed to UpgradeHelper along with the application context. A notification click opens the app
 * management screen once for each clicked id that appears in the upgrade download ids from
 * UpgradeAppProvider.
 */
package com.zalralix.family.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralix.family.assistant.provider.UpgradeAppProvider;

import java.util.HashSet;

public class UpgradationDownloader extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
			long completeId = intent.getLongExtra("extra_download_id", -1);
			UpgradeHelper.logDebug("ACTION_DOWNLOAD_COMPLETE + completeId= "
					+ completeId);

			// Ids of 0 or less are ignored, including the -1 default when the extra is missing.
			if (completeId > 0) {
				UpgradeHelper.scheduleDownloadComplete(completeId,
						ctx.getApplicationContext());
			}
		} else if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {
			try {
				long[] ids = intent
						.getLongArrayExtra("extra_click_download_ids");
				HashSet<Long> set = UpgradeAppProvider.queryDownloadIds();
				if (set != null) {
					for (long id : ids) {
						if (set.contains(id)) {
							UpgradeHelper.openAppManage(ctx);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
