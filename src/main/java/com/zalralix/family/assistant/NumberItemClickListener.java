/*
 * Opens the number dialog in edit mode for the tapped row; position is the adapter index, with
 * marker rows counted.
 */
package com.zalralix.family.assistant;

import android.view.View;
import android.widget.AdapterView;

final class NumberItemClickListener implements AdapterView.OnItemClickListener {
	final EcmEditActivity activity;

	NumberItemClickListener(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> list, View v, final int position,
			long id) {
		EcmEditActivity.showNumberDialog(this.activity, position, false);
	}
}
