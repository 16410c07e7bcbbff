/*
 * Negative-button handler for the number dialog; its onClick does nothing beyond what the dialog
 * does on that button.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

final class CancelNumberListener implements
		android.content.DialogInterface.OnClickListener {
	final EcmEditActivity activity;

	CancelNumberListener(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
