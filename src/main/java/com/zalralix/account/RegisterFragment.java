/*
 * Registration screen: the user types a phone number, asks for a verification code, then submits
 * the code with a password. Sending the code validates the number through the host activity,
 * stores it, disables the button and starts the shared VerifyCodeTimer, whose listener rewrites
 * the button text each second and re-enables it when time runs out. Every text change re-evaluates
 * both buttons, and onDestroy saves the typed number, hides the keyboard, and detaches and resets
 * the timer.
 */
package com.zalralix.account;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

public final class RegisterFragment extends BaseFragment {
	Button sendCodeButton;
	View submitButton;
	EditText phoneEditText;
	EditText codeEditText;
	EditText passwordEditText;
	TextView clauseLink;
	VerifyCodeTimer countdownTimer;

	TextWatcher textWatcher = new TextWatcher() {
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		public final void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}

		public final void afterTextChanged(Editable s) {
			updateButtonStates();
		}
	};

	TimerListener timerListener = new TimerListener() {
		@Override
		public void onCountdownStarted() {
			log("started");
		}

		@Override
		public void onCountdownTick() {
			// Shows whole seconds left, e.g. 179500 remaining millis prints as 179 after integer
			// division.
			String string = getResources().getString(StringRes.resend_countdown);
			sendCodeButton.setText(String.format(string,
					countdownTimer.getRemainingMillis() / 1000));
		}

		@Override
		public void onCountdownFinished() {
			log("finished");
			sendCodeButton.setText(StringRes.send_code);
			// Enabled here regardless of the phone field; the next text change re-runs
			// updateButtonStates.
			sendCodeButton.setEnabled(true);
		}
	};
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Panning keeps the focused field visible without resizing the layout, and the keyboard
		// stays hidden when the window opens.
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
			rootView = inflater.inflate(LayoutRes.registerAlt, null);
		} else {
			rootView = inflater.inflate(LayoutRes.register, null);
		}
		// The timer is a process-wide singleton; passing the listener replaces whichever one was
		// registered before.
		countdownTimer = VerifyCodeTimer.getInstance(timerListener);
		clauseLink = (TextView) rootView.findViewById(IdRes.clauseLink);
		sendCodeButton = (Button) rootView.findViewById(IdRes.sendCodeButton);
		submitButton = rootView.findViewById(IdRes.submitButton);
		phoneEditText = (EditText) rootView.findViewById(IdRes.phoneEdit);
		codeEditText = (EditText) rootView.findViewById(IdRes.codeEdit);
		passwordEditText = (EditText) rootView.findViewById(IdRes.passwordEdit);

		{ // Initialize phone EditText
			phoneEditText.addTextChangedListener(textWatcher);
			phoneEditText.setCursorVisible(true);
			phoneEditText.requestFocus();
		}
		
		{ // Initialize password EditText
			passwordEditText.addTextChangedListener(textWatcher);
		}
		
		{ // Initialize code EditText
			codeEditText.addTextChangedListener(textWatcher);
		}
		
		{ // Initialize clause TextView
			clauseLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					// ClauseActivity receives a title and a URL, the URL chosen by the same layout
					// flag as the inflated view.
					bundle.putString("title", getString(StringRes.clause_title));
					if (!AccountConfig.useAltLayout) {
						bundle.putString("url", "http://service.vendor.example/app/clause.html");
					} else {
						bundle.putString("url", "http://service.vendor.example/app/clause_s.html");
					}
					intent.putExtras(bundle);
					intent.setClass(getActivity(), ClauseActivity.class);
					startActivity(intent);
				}
			});
		}

		{ // Initialize ok button
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Check account
					if (activity.isValidAccount(phoneEditText.getText().toString())) {
						// The code is stored first, then requestRegister2 is called with only the
						// password.
						AccountConfiguration.setCode(codeEditText.getText().toString());
						activity.requestRegister2(passwordEditText.getText().toString());
					}
				}
			});
		}
		
		{ // Initialize verify button
			sendCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Check account
					if (activity.isValidAccount(phoneEditText.getText().toString())) {
						// Disabled before the countdown starts; updateButtonStates also keeps it
						// disabled while isCountingDown is true.
						sendCodeButton.setEnabled(false);
						countdownTimer.startCountdown();
						AccountConfiguration.setAccount(phoneEditText.getText().toString());
						activity.requestRegister(phoneEditText.getText().toString());
					}
				}
			});
		}

		// Sets the initial state, e.g. both buttons disabled while all three fields are empty.
		updateButtonStates();
		return rootView;
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		AccountConfiguration.setTempNumber(phoneEditText.getText().toString());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(),0);
		// Clearing the static listener first means no further callbacks touch this fragment's
		// views; stopCountdown then resets the remaining time to 180000.
		countdownTimer.clearListener();
		countdownTimer.stopCountdown();
	}

	/**
	 * Submit needs phone, code and a password longer than 5 characters, e.g. "abc12" keeps it
	 * disabled while "abc123" enables it once phone and code are filled.
	 */
	final void updateButtonStates() {
		// Update ok button
		if (!TextUtils.isEmpty(phoneEditText.getText().toString()) && 
				!TextUtils.isEmpty(codeEditText.getText().toString()) &&
				!TextUtils.isEmpty(passwordEditText.getText().toString()) &&
				passwordEditText.getText().toString().length() > 5) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
		
		// Update verify button
		if (!TextUtils.isEmpty(phoneEditText.getText().toString()) && 
				!countdownTimer.isCountingDown()) {
			// Send code needs a phone number and an idle timer, so it stays disabled for the whole
			// countdown.
			sendCodeButton.setEnabled(true);
		} else {
			sendCodeButton.setEnabled(false);
		}
	}
}
