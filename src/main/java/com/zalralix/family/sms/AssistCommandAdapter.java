package com.zalralix.family.sms;

import android.content.Context;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.AppPreferences;

/**
 * Sends remote-assistance commands by SMS: "From:<account>,Command:<code>".
 */
public final class AssistCommandAdapter {

	private static String account = "";

	static void logDebug(String msg) {
		if (FamilyApplication.isDebug)
			Log.d("AssistCommandAdapter", msg);
	}

	public static void init() {
		String name = AppPreferences.getAccountName();
		account = name == null ? "" : name;
		logDebug("init: account=" + account);
	}

	public static boolean sendCommand(Context context, String number, String command) {
		String msg = (new StringBuilder()).append("From:").append(account)
				.append(",Command:").append(command).toString();
		return SmsSender.sendSms(context, number, msg);
	}
}
