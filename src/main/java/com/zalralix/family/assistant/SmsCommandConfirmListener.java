/*
 * Sends one confirmed SMS command: it initialises AssistCommandAdapter, sends the command to the
 * number, then logs a UmsAgent event chosen by the command. The comparison ignores case, and a
 * command matching none of the three strings is still sent but logs no event.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

import com.zalralix.family.sms.AssistCommandAdapter;
import com.wbtech.ums.UmsAgent;

final class SmsCommandConfirmListener implements DialogInterface.OnClickListener {

	final EmergencyModeActivity activity;
	private final String number;
	private final String command;
	
	SmsCommandConfirmListener(EmergencyModeActivity activity, String number, String command) {
		this.activity = activity;
		this.number = number;
		this.command = command;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Initialised on every confirm, just before the send.
		AssistCommandAdapter.init();	
		AssistCommandAdapter.sendCommand(this.activity, this.number, this.command);
		 if ("*#HY#".equalsIgnoreCase(this.command)) {
			 UmsAgent.onEvent(this.activity, "cs_sr");
		 } else if ("*#JS#".equalsIgnoreCase(this.command)) {
			 UmsAgent.onEvent(this.activity, "cs_sc");
		  } else if ("*#DW#".equalsIgnoreCase(this.command)) {
			  UmsAgent.onEvent(this.activity, "cs_sl");
		 }
	}
}
