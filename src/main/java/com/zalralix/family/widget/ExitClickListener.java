/*
 * Dialog button handler that sends the activity's task to the background and then posts message
 * code 5 to the application's shared handler.
 */
package com.zalralix.family.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalralix.family.FamilyApplication;

final class ExitClickListener implements DialogInterface.OnClickListener {
	
	private final Activity activity;
	
	ExitClickListener(final Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// send the task to the background
		this.activity.moveTaskToBack(true);
		// LogoutClickListener posts the same code after its own cleanup.
		FamilyApplication.getInstance().handler.sendEmptyMessage(5);
	}

}
