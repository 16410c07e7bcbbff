/*
 * Saves the dialog's number when its positive button is pressed. It checks validity and duplicates
 * again, showing a toast on failure, then appends the number in add mode or overwrites the row at
 * position in edit mode; both paths re-insert the marker rows.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralix.family.R;

final class SaveNumberListener implements
		android.content.DialogInterface.OnClickListener {
	final EcmEditActivity activity;
	private final EditText numberEdit;
	private final boolean isNew;
	private final int position;

	SaveNumberListener(EcmEditActivity activity, EditText numberEdit,
			boolean isNew, int position) {
		this.activity = activity;
		this.numberEdit = numberEdit;
		this.isNew = isNew;
		this.position = position;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String buddyNum;
		if (this.numberEdit != null) {
			buddyNum = this.numberEdit.getText().toString();
			if (this.activity.isValidNumber(buddyNum)) {
				if (!this.activity.containsNumber(buddyNum)) {
					if (this.isNew) {
						// Example: ["primary","111","secondary"] plus "222" becomes
						// ["primary","111","secondary","222"], and ensureFixedEntries finds both
						// markers already in place.
						this.activity.adapter.add(this.numberEdit.getText()
								.toString());
						this.activity.ensureFixedEntries();
					} else {
						// Writing the list directly bypasses the adapter, so notifyDataSetChanged
						// follows to redraw the list and notify ContactDataObserver.
						this.activity.numbers.set(this.position,
								this.numberEdit.getText().toString());
						this.activity.ensureFixedEntries();
						this.activity.adapter.notifyDataSetChanged();
					}
				} else
					Toast.makeText(this.activity, R.string.dup_number_message,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this.activity, R.string.wrong_number_message, Toast.LENGTH_LONG)
						.show();
		}
	}
}
