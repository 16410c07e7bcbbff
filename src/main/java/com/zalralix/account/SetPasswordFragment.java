/*
 * Screen for entering a new password twice. Each edit re-evaluates the confirm button, which is
 * enabled when both fields are filled and the confirmation has more than 5 characters. A tap
 * passes the password to requestForgetPassword only when both fields match; otherwise it shows a
 * mismatch toast, clears both fields and returns focus to the first.
 */
package com.zalralix.account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

public final class SetPasswordFragment extends BaseFragment {
	View confirmButton;
	EditText passwordEditText;
	EditText confirmPasswordEditText;

	TextWatcher textWatcher = new TextWatcher() {
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		public final void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}

		public final void afterTextChanged(Editable s) {
			updateConfirmButton();
		}
	};
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pans to keep the focused field visible and keeps the keyboard hidden when the window
		// opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.logCreateView();

		if (AccountConfig.useAltLayout) {
			rootView = inflater.inflate(LayoutRes.setPasswordAlt, null);
		} else {
			rootView = inflater.inflate(LayoutRes.setPassword, null);
		}
		confirmButton = rootView.findViewById(IdRes.confirmButton);
		passwordEditText = (EditText) rootView.findViewById(IdRes.passwordEdit);
		confirmPasswordEditText = (EditText) rootView.findViewById(IdRes.confirmPasswordEdit);

		{ // Initialize password EditText
			passwordEditText.requestFocus();
			passwordEditText.addTextChangedListener(textWatcher);
		}
		
		{ // Initialize confirm password EditText
			confirmPasswordEditText.addTextChangedListener(textWatcher);
		}
		
		{ // Initialize confirm button
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Exact, case-sensitive comparison; e.g. "abc123" against "abc124" takes the
					// mismatch branch.
					if (passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
						activity.requestForgetPassword(passwordEditText.getText().toString());
					} else {
						Toast.makeText(activity, getString(StringRes.passwordMismatch), Toast.LENGTH_SHORT).show();
						// Clearing fires the text watcher, so the confirm button is disabled
						// again.
						passwordEditText.setText("");
						confirmPasswordEditText.setText("");
						passwordEditText.requestFocus();
					}
				}
			});
		}

		updateConfirmButton();
		return rootView;
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
	
	/**
	 * Only the confirmation's length is checked; the first field just has to be non-empty, e.g.
	 * "abc" with "abcdef" enables the button and the click then reports a mismatch.
	 */
	final void updateConfirmButton() {
		// Update confirm button
		if (!TextUtils.isEmpty(passwordEditText.getText().toString()) && 
				!TextUtils.isEmpty(confirmPasswordEditText.getText().toString()) &&
				confirmPasswordEditText.getText().toString().length() > 5) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}
}
