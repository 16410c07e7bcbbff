package com.zalralix.family.rdp;

import android.os.Handler;
import android.os.Message;

import com.zalralix.family.xmpp.XmppManager;

/**
 * BuddyManager State Checker
 */
final class CheckHandler extends Handler
{
	final RdpManager manager ;

	CheckHandler(RdpManager am)
	{
		manager=am;
	}

	@Override
	public final void handleMessage(Message msg) {
	switch (msg.what) {
	// Connection state 4 starts the service without a session and state 6 stops it. Any other
	// state leaves the service alone.
	case 0:
		// Start or stop Rdp Service depending on the buddy manager state
		switch (XmppManager.getConnectionState()) {
		case 4:
			manager.startCallServiceWithoutSession();
			break;
		case 6:
			manager.stopCallService();
			break;
		}
		break;
	}
}
}
