/*
 * Finishes the editing activity whenever the dialog it is attached to is dismissed, whatever
 * caused the dismissal.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnDismissListener {

	final EcmEditActivity activity;

	DismissFinishListener(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void onDismiss(DialogInterface dialog) {
		this.activity.finish();
	}
}
