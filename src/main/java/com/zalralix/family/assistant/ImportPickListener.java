/*
 * Handles the import choice: closes the choice dialog and opens EcmPickActivity for a result with
 * request code 1001, the code EcmEditActivity.onActivityResult checks.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;
import android.content.Intent;

final class ImportPickListener implements
		android.content.DialogInterface.OnClickListener {
	final EcmEditActivity activity;

	ImportPickListener(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(this.activity,
				com.zalralix.family.assistant.EcmPickActivity.class);
		this.activity.startActivityForResult(intent, 1001);
	}
}
