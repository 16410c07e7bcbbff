/*
 * Persists account state as strings in one private SharedPreferences file: account, pass token,
 * verification code, device id and a temporary phone number. init must run before any getter or
 * setter, since both helpers use the static prefs. getDeviceId builds an id once from the
 * telephony device id, else the SIM serial, else a random string, and stores it so later calls
 * return the same value.
 */
package com.zalralix.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

public final class AccountConfiguration {
	
	private static SharedPreferences prefs;
	
	public static void init(Context context) {
		// Until this runs, prefs is null and every read or write throws NullPointerException.
		prefs = context.getSharedPreferences("com.zalralix.account",
				Context.MODE_PRIVATE);
	}
	
	// Properties
	public static String getAccount() {
		return readString("account_key");
	}
	public static void setAccount(String account) {
		saveString("account_key", account);
	}
	
	public static String getPassToken() {
		return readString("get_pass_token_key");
	}
	public static void setPassToken(String token) {
		saveString("get_pass_token_key", token);
	}
	
	public static String getCode() {
		return readString("code_key");
	}
	public static void setCode(String code) {
		saveString("code_key", code);
	}

	public static String getDeviceId() {
		String deviceId = readString("deviceid_key");

		// Only a missing or empty stored value queries telephony; the prefix letter records the
		// source, e.g. "R" plus 10 random characters gives an 11-character id.
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) AccountConfig.context.getSystemService(Context.TELEPHONY_SERVICE);
			// 硬件序列号
			if (!TextUtils.isEmpty(tm.getDeviceId())) {
				deviceId = "D" + tm.getDeviceId();
			} else if (!TextUtils.isEmpty(tm.getSimSerialNumber())) {
				// Sim序列号
				deviceId = "S" + tm.getSimSerialNumber();
			} else {
				// 伪随机序列号
				deviceId = "R" + generateRandomId();
			}

			saveString("deviceid_key", deviceId);
		}
		
		Log.e("AccountConfiguration", "deviceId=" + deviceId);
		return deviceId;
	}

	// Save temp number from edit text on destroy
	public static void setTempNumber(String number) {
		saveString("temp_number_key",number);
	}
	
	// Access SharedPreference method
	private static boolean saveString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether it succeeded; the setters here ignore
		// that result.
		return editor.commit();
	}
	
	private static String readString(String key) {
		// Missing keys come back as null, not an empty string.
		return prefs.getString(key,null);
	}
	
	private static String generateRandomId() {
		// 随机生成10位
		Random rd = new Random();
		String hex = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			// Each of the 10 characters is drawn from 26 lowercase letters and 10 digits.
			sb.append(hex.charAt(rd.nextInt(hex.length())));
		}
		return sb.toString();
	}
}
