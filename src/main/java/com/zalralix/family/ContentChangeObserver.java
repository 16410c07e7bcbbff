/*
 * Coalesces download change notifications: each onChange schedules message 2 one second later on
 * the monitor's handler unless one is already pending, so ten changes within that second yield one
 * message.
 */
package com.zalralix.family;

import android.database.ContentObserver;
import android.os.Handler;

final class ContentChangeObserver extends ContentObserver {

	final DownloadMonitor monitor;

	ContentChangeObserver(DownloadMonitor monitor, Handler handle) {
		super(handle);
		this.monitor = monitor;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (!monitor.handler.hasMessages(2)) {
			monitor.handler.sendEmptyMessageDelayed(2, 1000L);
		} else {
			DownloadMonitor.log("ignore prgress msg");
		}
	}
}
