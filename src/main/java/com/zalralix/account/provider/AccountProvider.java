package com.zalralix.account.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalralix.account.AccountConfig;

/**
 * Keeps the signed-in account in the app's preferences.
 */
public final class AccountProvider {

	private static SharedPreferences getPrefs() {
		return AccountConfig.context.getSharedPreferences("com.zalralix.account_info",
				Context.MODE_PRIVATE);
	}

	public static synchronized AccountInfo getAccount() {
		SharedPreferences prefs = getPrefs();
		String ticket = prefs.getString("ticket", null);
		if (TextUtils.isEmpty(ticket)) {
			return null;
		}
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.zalralixId = prefs.getInt("zalralixid", -1);
		accountInfo.ticket = ticket;
		accountInfo.mobile = prefs.getString("mobile", null);
		accountInfo.email = prefs.getString("email", null);
		accountInfo.sessionId = prefs.getString("sessionid", null);
		accountInfo.headImage = prefs.getString("headimage", null);
		accountInfo.birthday = prefs.getString("birthday", null);
		accountInfo.nickname = prefs.getString("nickname", null);
		accountInfo.sex = prefs.getString("sex", null);
		return accountInfo;
	}

	public static synchronized void saveAccount(AccountInfo accountInfo) {
		getPrefs().edit().clear()
				.putInt("zalralixid", accountInfo.zalralixId)
				.putString("ticket", accountInfo.ticket)
				.putString("mobile", accountInfo.mobile)
				.putString("email", accountInfo.email)
				.putString("sessionid", accountInfo.sessionId)
				.putString("headimage", accountInfo.headImage)
				.putString("birthday", accountInfo.birthday)
				.putString("nickname", accountInfo.nickname)
				.putString("sex", accountInfo.sex)
				.commit();
	}

	// Merges the given fields into the saved account; null fields and an id of -1 keep the saved values.
	public static synchronized void updateAccount(AccountInfo accountInfo) {
		SharedPreferences.Editor editor = getPrefs().edit();
		if (accountInfo.zalralixId != -1) {
			editor.putInt("zalralixid", accountInfo.zalralixId);
		}
		putIfSet(editor, "ticket", accountInfo.ticket);
		putIfSet(editor, "mobile", accountInfo.mobile);
		putIfSet(editor, "email", accountInfo.email);
		putIfSet(editor, "sessionid", accountInfo.sessionId);
		putIfSet(editor, "headimage", accountInfo.headImage);
		putIfSet(editor, "birthday", accountInfo.birthday);
		putIfSet(editor, "nickname", accountInfo.nickname);
		putIfSet(editor, "sex", accountInfo.sex);
		editor.commit();
	}

	public static synchronized void clearAccount() {
		getPrefs().edit().clear().commit();
	}

	private static void putIfSet(SharedPreferences.Editor editor, String key, String value) {
		if (value != null) {
			editor.putString(key, value);
		}
	}
}
