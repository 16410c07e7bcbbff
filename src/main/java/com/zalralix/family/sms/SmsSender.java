package com.zalralix.family.sms;

import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;


public final class SmsSender {

	static void logDebug(String msg) {
		if (FamilyApplication.isDebug)
			Log.d("SmsSender", msg);
	}

	public static boolean sendSms(Context context, String number, String msg) {
		if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msg)) {
			logDebug("sendSms: empty number or message");
			return false;
		}
		logDebug("sendSms: to=" + number + ", msg=" + msg);
		try {
			SmsManager.getDefault().sendTextMessage(number, null, msg, null, null);
			return true;
		} catch (Exception e) {
			logDebug("sendSms exception =" + e);
			return false;
		}
	}
}
