/*
 * Keeps the send button in step with the number list: each adapter change enables it only when the
 * list holds any entry.
 */
package com.zalralix.family.assistant;

import android.database.DataSetObserver;

final class ContactDataObserver extends DataSetObserver {
	final EcmEditActivity activity;

	ContactDataObserver(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void onChanged() {
		EcmEditActivity.logDebug("onChanged");
		this.activity.sendButton.setEnabled(!this.activity.adapter.isEmpty());
	}
}
