/*
 * Replaces the progress dialog label with the waiting-for-reply text on message 1, which
 * sendHandshakeRequest posts; nothing changes when the dialog is absent or not showing.
 */
package com.zalralix.family.rdp;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zalralix.family.R;

/**
 * Handler for show "Waiting for reply from the others"
 */
final class WaitingHandler extends Handler {

	final RdpManager manager;

	WaitingHandler(RdpManager am)	{
		manager=am;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String waitingText = manager.resources.getString(R.string.rdp_waiting_xmpp);
			if (manager.progressDialog != null) {
				if (manager.progressDialog.isShowing()) {
					TextView tv = (TextView)manager.progressDialog.findViewById(R.id.rdp_progress_label);
					tv.setText(waitingText);
				}
			}
			break;
		default:
			break;
		}
	}
}
