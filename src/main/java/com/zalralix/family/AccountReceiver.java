/*
 * Reacts to account broadcasts by reading two boolean extras. An added account is only logged. A
 * deleted one, checked only when the added flag is false, posts empty message 5 to
 * FamilyApplication's handler.
 */
package com.zalralix.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AccountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();

		boolean addedAccount = intent.getBooleanExtra("account_added", false);
		boolean deleteAccount = intent.getBooleanExtra("account_deleted", false);

		/** 删除家庭账号时通知应用的 Handler.
		 */
		if (addedAccount) {
			Log.e("onReceive", "accountAdded");
		} else if (deleteAccount) {
			Log.e("onReceive", "del");
			FamilyApplication.getInstance().handler.sendEmptyMessage(5);
		}
	}
}
