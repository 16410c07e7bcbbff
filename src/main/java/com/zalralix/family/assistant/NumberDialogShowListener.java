/*
 * Prepares the number dialog once it is shown: in edit mode it fills the field with the row at
 * position, then attaches a NumberTextWatcher and disables the OK view. The text is set before the
 * watcher is added, so the prefill does not run validation; otherwise the existing number would
 * count as a duplicate. OK stays off until the user changes the text.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zalralix.res.widget.AlertDialogBuilder;

final class NumberDialogShowListener implements
		android.content.DialogInterface.OnShowListener {
	final EcmEditActivity activity;
	private final boolean isNew;
	private final EditText numberEdit;
	private final int position;
	private final AlertDialogBuilder builder;

	NumberDialogShowListener(EcmEditActivity activity, boolean isNew,
			EditText numberEdit, int position, AlertDialogBuilder builder) {
		this.activity = activity;
		this.isNew = isNew;
		this.numberEdit = numberEdit;
		this.position = position;
		this.builder = builder;
	}

	public final void onShow(DialogInterface dialog) {
		if (!this.isNew)
			this.numberEdit
					.setText((String) this.activity.adapter.getItem(this.position));
		// The builder supplies the view that acts as OK, and the watcher enables and disables it.
		View okButton = this.builder.getView();

		NumberTextWatcher watcher = new NumberTextWatcher(this,
				this.numberEdit, okButton);
		this.numberEdit.addTextChangedListener(watcher);
		okButton.setEnabled(false);
	}
}
