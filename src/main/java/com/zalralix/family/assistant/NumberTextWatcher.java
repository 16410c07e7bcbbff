/*
 * Live validation for the number dialog: after each edit, the OK view is enabled only if the text
 * is a valid number not already in the list. A valid duplicate keeps OK off and shows a toast on
 * every edit while it stays a duplicate. In edit mode, typing the row's own number back in also
 * counts as a duplicate.
 */
package com.zalralix.family.assistant;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralix.family.R;

final class NumberTextWatcher implements TextWatcher {
	final NumberDialogShowListener numberDialogShowListener;
	private final EditText numberEdit;
	private final View okButton;

	NumberTextWatcher(
			NumberDialogShowListener numberDialogShowListener,
			EditText numberEdit, View okButton) {
		this.numberDialogShowListener = numberDialogShowListener;
		this.numberEdit = numberEdit;
		this.okButton = okButton;
	}

	public final void afterTextChanged(Editable editable) {
		String buddyNum = this.numberEdit.getText().toString();
		// Reaches the activity through the show listener that created this watcher.
		if (this.numberDialogShowListener.activity.isValidNumber(buddyNum)) {
			if (!this.numberDialogShowListener.activity
					.containsNumber(buddyNum))
				this.okButton.setEnabled(true);
			else {
				this.okButton.setEnabled(false);
				Toast.makeText(numberDialogShowListener.activity,
						R.string.dup_number_message, Toast.LENGTH_LONG).show();
			}
		} else
			this.okButton.setEnabled(false);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

}
