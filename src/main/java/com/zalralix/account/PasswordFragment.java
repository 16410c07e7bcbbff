/*
 * Form for requesting and checking a password-reset code. The send button validates the account,
 * stores it, disables itself, starts the VerifyCodeTimer and calls requestForgetActCode; the next
 * button stores the typed code and calls requestCheckForgetActCode. The timer listener rewrites
 * the send button's label on each tick and re-enables the button when the countdown ends.
 * onDestroy saves the typed account, hides the keyboard, clears the timer listener and stops the
 * countdown.
 */
package com.zalralix.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public final class PasswordFragment extends BaseFragment {

	EditText phoneEdit;
	EditText codeEdit;
	View nextButton;
	Button sendCodeButton;
	VerifyCodeTimer timer;

	/**
	 * Next needs both fields non-empty; send needs a non-empty account and no running countdown,
	 * so typing during a countdown cannot re-enable it.
	 */
	final void updateButtons() {
		if (!TextUtils.isEmpty(this.phoneEdit.getText().toString())
				&& !TextUtils.isEmpty(this.codeEdit.getText().toString()))
			this.nextButton.setEnabled(true);
		else
			this.nextButton.setEnabled(false);
		if ((TextUtils.isEmpty(this.phoneEdit.getText().toString()))
				|| (this.timer.isCountingDown()))
			this.sendCodeButton.setEnabled(false);
		else
			this.sendCodeButton.setEnabled(true);
	}

	/**
	 * Touches this fragment's button and resources on every timer callback, which is why onDestroy
	 * calls VerifyCodeTimer.clearListener().
	 */
	TimerListener timerListener = new TimerListener() {

		@Override
		public void onCountdownStarted() {
			log("started");
		}

		@Override
		public void onCountdownTick() {
			// Integer division truncates, so 59,999 ms remaining shows as 59.
			sendCodeButton.setText(String.format(getResources().getString(
					StringRes.resend_countdown), timer.getRemainingMillis() / 1000L));
		}

		@Override
		public void onCountdownFinished() {
			log("finished");
			sendCodeButton.setText(getString(StringRes.send_code));
			sendCodeButton.setEnabled(true);
		}
	};
	TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			updateButtons();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logCreateView();
		if (AccountConfig.useAltLayout) {
			rootView = inflater.inflate(LayoutRes.fragment_password_alt, null);
		} else {
			rootView = inflater.inflate(LayoutRes.fragment_password, null);
		}
		// timer must be assigned before updateButtons runs at the end of this method, because it
		// reads isCountingDown.
		timer = VerifyCodeTimer.getInstance(timerListener);
		sendCodeButton = (Button) rootView.findViewById(IdRes.send_code_button);
		nextButton = rootView.findViewById(IdRes.next_button);
		phoneEdit = (EditText) rootView.findViewById(IdRes.account_input);
		codeEdit = (EditText) rootView.findViewById(IdRes.code_input);
		phoneEdit.addTextChangedListener(textWatcher);
		phoneEdit.setCursorVisible(true);
		phoneEdit.requestFocus();
		codeEdit.addTextChangedListener(textWatcher);
		nextButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account is validated but not stored here; AccountConfiguration keeps
				// whatever the last send-code click set.
				if (activity.isValidAccount(phoneEdit.getText().toString())) {
					AccountConfiguration.setCode(codeEdit.getText().toString());
					activity.requestCheckForgetActCode();
				}
			}
		});
		sendCodeButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (activity.isValidAccount(phoneEdit.getText()
								.toString())) {
							AccountConfiguration.setAccount(phoneEdit.getText()
									.toString());
							// Disabling before the request keeps a second tap from sending another
							// one; onCountdownFinished re-enables it.
							sendCodeButton.setEnabled(false);
							timer.startCountdown();
							activity.requestForgetActCode();
						}
					}
				});
		updateButtons();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Keeps the typed account in AccountConfiguration as a temp number after the fragment goes
		// away.
		AccountConfiguration
				.setTempNumber(this.phoneEdit.getText().toString());
		((InputMethodManager) activity.getSystemService("input_method"))
				.hideSoftInputFromWindow(this.phoneEdit.getWindowToken(), 0);
		VerifyCodeTimer.clearListener();
		this.timer.stopCountdown();
	}
}
