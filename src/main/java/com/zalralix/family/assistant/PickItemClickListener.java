/*
 * Returns the tapped contact's number to the caller. An error while reading the cursor is only
 * logged and no result is set, so the caller gets RESULT_CANCELED; finish runs in either case.
 */
package com.zalralix.family.assistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class PickItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final EcmPickActivity activity;

	PickItemClickListener(EcmPickActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> list, View v, int index, long id) {
		try {
			this.activity.cursor.moveToPosition(index);
			// Index 2 is data1 in EcmPickActivity's projection, the phone number.
			String item = this.activity.cursor.getString(2);
			EcmPickActivity.logDebug("number=" + item);
			Intent result = new Intent();
			result.putExtra("PICK_NUMBER", item);
			this.activity.setResult(Activity.RESULT_OK, result);
		} catch (Exception e) {
			EcmPickActivity.logDebug("Exception =" + e);
		}

		this.activity.finish();
	}
}
