/*
 * Re-evaluates the emergency screen's action buttons after every edit of the phone field; only
 * afterTextChanged does anything, so the state follows the final text.
 */
package com.zalralix.family.assistant;

import android.text.Editable;
import android.text.TextWatcher;

final class EmergencyInputWatcher implements TextWatcher {

	final EmergencyModeActivity activity;

	EmergencyInputWatcher(EmergencyModeActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		this.activity.updateButtonsEnabled();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

}
