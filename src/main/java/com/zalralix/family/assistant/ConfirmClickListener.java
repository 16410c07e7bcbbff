/*
 * Positive-button handler for the result dialog; it does nothing itself, since dismissing that
 * dialog is what finishes the activity through DismissFinishListener.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

final class ConfirmClickListener implements
		android.content.DialogInterface.OnClickListener {
	final EcmEditActivity activity;

	ConfirmClickListener(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
