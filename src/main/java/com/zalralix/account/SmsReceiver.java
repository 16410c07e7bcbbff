/*
 * Reads verification codes from incoming SMS: on an SMS_RECEIVED broadcast it decodes the PDUs,
 * checks the first message's body for a fixed marker text, extracts the first run of six digits,
 * stores it as the code and hands it to the activity.
 */
package com.zalralix.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SmsReceiver extends BroadcastReceiver {

	final AccountRootActivity activity;

	SmsReceiver(AccountRootActivity accountRootActivity) {
		this.activity = accountRootActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		AccountRootActivity.logDebug("onReceive!");
		// Get SMS message
		SmsMessage[] msgs = null;
		// Any exception, such as a null action or missing pdus, ends handling with nothing stored.
		try {
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] pstr = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pstr.length];
					for (int i = 0; i < pstr.length; ++i) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pstr[i]);
					}

					// Only msgs[0] is read, so text in later parts of the broadcast is never
					// searched.
					if (msgs.length == 0)
						return;
					String body = msgs[0].getDisplayMessageBody();
					if (!TextUtils.isEmpty(body)
							&& body.contains("21\u514b\u9a8c\u8bc1\u7801")) {
						Pattern p = null;
						// Read verification code
						p = Pattern.compile("(?:[0-9]{6})");
						Matcher matcher = p.matcher(body);
						if (matcher.find()) {
							String code = matcher.group(0);
							AccountRootActivity.logDebug("Verification code:" + code);
							// 保存
							AccountConfiguration.setCode(code);
							activity.setVerifyCode(code);
						} else {
							AccountRootActivity.logDebug("Verification Code NOT FOUND!");
						}
					}
				}

			}
		} catch (Exception e) {

		}
	}
}
