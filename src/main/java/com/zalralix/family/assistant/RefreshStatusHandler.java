package com.zalralix.family.assistant;

import android.os.Handler;
import android.os.Message;

import com.zalralix.family.xmpp.XmppManager;

/**
 * 定时刷新好友状态
 * 
 */
final class RefreshStatusHandler extends Handler {

	final AssistHomeFragment owner;

	RefreshStatusHandler(AssistHomeFragment fragment) {
		super();
		owner = fragment;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 3:

			AssistHomeFragment.log("TIMER_REFRESH_STATUS");

			if (XmppManager.getConnectionState() == 4) {
				owner.buddyStore.refreshOnlineBuddies(true);
			}

			sendEmptyMessageDelayed(3, 300000L);
			break;

		case 6:
			AssistHomeFragment.onStatusChanged(owner);
			break;

		case 7:
			AssistHomeFragment.onBuddyListChanged(owner);
			break;

		default:
			break;

		}
	}

}
