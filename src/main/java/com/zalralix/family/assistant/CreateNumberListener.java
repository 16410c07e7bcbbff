/*
 * Handles the create choice: closes the choice dialog, then opens an empty number dialog in add
 * mode, where position 0 is never read.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

final class CreateNumberListener implements
		DialogInterface.OnClickListener {
	final EcmEditActivity activity;

	CreateNumberListener(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		EcmEditActivity.showNumberDialog(this.activity, 0, true);
	}
}
