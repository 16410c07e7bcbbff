/*
 * Stops the RDP service through RdpManager when the progress dialog's Cancel button is clicked;
 * the session is not dropped.
 */
package com.zalralix.family.rdp;

import android.content.DialogInterface;

/**
 * Listener for click of Cancel button
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	final RdpManager manager ;

	CancelClickListener(RdpManager am){
		manager=am;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		manager.stopCallService();
	}		
}
