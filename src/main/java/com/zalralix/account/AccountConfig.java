/*
 * Static settings shared by the account screens: a context, whether the alternate layouts are
 * inflated, an intent to start after sign-in, and an account-switch flag; init also hands the
 * context to AccountConfiguration.
 */
package com.zalralix.account;

import android.content.Context;
import android.content.Intent;

public final class AccountConfig {

	public static Context context;
	public static boolean useAltLayout = false;
	/**
	 * Read by UserInfoListener after a successful profile fetch; while null, that listener only
	 * finishes the activity.
	 */
	public static Intent nextIntent = null;
	public static boolean accountSwitchEnabled = true;

	public static void init(Context context, boolean useAltLayout) {
		AccountConfig.context = context;
		AccountConfig.useAltLayout = useAltLayout;
		AccountConfiguration.init(AccountConfig.context);
	}

	public static void setNextAction(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		nextIntent = intent;
	}

	public static void setNextIntent(Intent intent) {
		nextIntent = intent;
	}
}
