/*
 * Screen for sending a command by SMS to a typed phone number. The three action rows and their
 * labels are enabled only while the field matches the phone pattern. Tapping a row asks for
 * confirmation, and SmsCommandConfirmListener sends the fixed command string tied to that row.
 * When the screen is destroyed, the typed text is saved to AppPreferences and the soft keyboard is
 * hidden.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.util.regex.Pattern;

public class EmergencyModeActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText phoneNumEdit;
	private View leftImage, unlockItem, recoverItem, locItem;
	private TextView unlockText;
	private TextView recoverText;
	private TextView locText;

	TextWatcher inputWatcher = new EmergencyInputWatcher(this);

	/**
	 * Unlike EcmEditActivity.isValidNumber, separators are not stripped first, so the raw text
	 * must match the whole pattern. Rows and their text views are switched together.
	 */
	final void updateButtonsEnabled() {
		String number = this.phoneNumEdit.getText().toString();
		Pattern pattern = Pattern
				.compile(getString(R.string.phone_num_chain_matcher));
		if (!pattern.matcher(number).matches()) {
			this.unlockItem.setEnabled(false);
			this.recoverItem.setEnabled(false);
			this.locItem.setEnabled(false);
			this.unlockText.setEnabled(false);
			this.recoverText.setEnabled(false);
			this.locText.setEnabled(false);
		} else {
			this.unlockItem.setEnabled(true);
			this.recoverItem.setEnabled(true);
			this.locItem.setEnabled(true);
			this.unlockText.setEnabled(true);
			this.recoverText.setEnabled(true);
			this.locText.setEnabled(true);
		}
	}

	/**
	 * Only the yes button acts, because no has a null listener. The number and command are
	 * captured into the listener when the dialog is built.
	 */
	private void showConfirmDialog(final String callNumber,
			final String msgBody) {

		 new AlertDialogBuilder(this,
				 ThemeHelper.resolveTheme())
			.setPositiveButton(getString(R.string.dg_yes), new
					SmsCommandConfirmListener(this, callNumber,
							msgBody))
			.setNegativeButton(getString(R.string.dg_no),
							null)
			.setMessage(getString(R.string.emc_sms_confirm_msg)) .create().show();

		
	}

	public void onClick(View v) {
		// Read before the switch, so each action uses the text as it is at tap time.
		String buddyNum = this.phoneNumEdit.getText().toString();
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		case R.id.unlockItem:
			String unlockTitle = getString(R.string.unlock_dg_title);
			// Each row maps to one fixed command string, which the listener also uses to pick its
			// analytics event.
			showConfirmDialog(buddyNum, "*#JS#");
			break;
		case R.id.recoverItem:
			String recoverTitle = getString(R.string.reset_dg_title);
			showConfirmDialog(buddyNum, "*#HY#");
			break;
		case R.id.locItem:
			String locTitle = getString(R.string.location);
			 showConfirmDialog(buddyNum, "*#DW#");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emergency_mode);
		// 标题
		TextView title = (TextView) findViewById(R.id.tmiddleText);
		title.setText(R.string.emergency_mode);

		// button
		this.leftImage = findViewById(R.id.tleftImage);
		this.unlockItem = findViewById(R.id.unlockItem);
		this.recoverItem = findViewById(R.id.recoverItem);
		this.locItem = findViewById(R.id.locItem);

		this.phoneNumEdit = ((EditText) findViewById(R.id.phoneNumEdit));
		this.phoneNumEdit.addTextChangedListener(this.inputWatcher);
		this.phoneNumEdit.setCursorVisible(true);

		this.unlockText = ((TextView) findViewById(R.id.unlockTv));
		this.recoverText = ((TextView) findViewById(R.id.recoverTv));
		this.locText = ((TextView) findViewById(R.id.locTv));

		// Sets the initial state from the field's current text, since the watcher fires only on
		// later edits.
		updateButtonsEnabled();

		this.leftImage.setOnClickListener(this);
		this.unlockItem.setOnClickListener(this);
		this.recoverItem.setOnClickListener(this);
		this.locItem.setOnClickListener(this);

		super.onCreate(savedInstanceState);
	}

	public void onDestroy() {
		// Keeps the typed number in AppPreferences, then hides the keyboard tied to the field's
		// window.
		AppPreferences
				.setUserAccountInputTemp(this.phoneNumEdit.getText().toString());
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(this.phoneNumEdit.getWindowToken(), 0);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
