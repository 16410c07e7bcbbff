/*
 * Sign-in form: both text fields feed one watcher that enables the login button only when neither
 * is empty. A login click validates the account through the activity, stores it with
 * AccountConfiguration.setAccount, then calls requestLogin; LoginListener later reads that stored
 * account to decide whether it is a mobile number or an email. The other two buttons call
 * launchFragment with 2 and 3.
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
import android.widget.EditText;

public final class LoginFragment extends BaseFragment {

	View loginButton;
	View registerView;
	View forgotView;
	EditText phoneEdit;
	EditText passwordEdit;
	/**
	 * One watcher serves both fields and re-checks both on every edit, so it does not matter which
	 * field changed.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			updateButton();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	final void updateButton() {
		// Example: "123" with an empty password disables the button; only zero length counts as
		// empty, so a single space in each field enables it.
		if (!TextUtils.isEmpty(this.phoneEdit.getText().toString())
				&& !TextUtils.isEmpty(this.passwordEdit.getText().toString()))
			this.loginButton.setEnabled(true);
		else
			this.loginButton.setEnabled(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the soft keyboard hidden on entry and pans the window rather than resizing it when
		// the keyboard opens.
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
			rootView = inflater.inflate(LayoutRes.fragment_login_alt, null);
		} else {
			rootView = inflater.inflate(LayoutRes.fragment_login, null);
		}
		loginButton = rootView.findViewById(IdRes.login_button);
		registerView = rootView.findViewById(IdRes.next_button);
		forgotView = rootView.findViewById(IdRes.forgot_button);
		phoneEdit = (EditText) rootView.findViewById(IdRes.login_account_input);
		// Focus goes to the account field while the keyboard stays hidden by the soft-input mode
		// set in onActivityCreated.
		phoneEdit.requestFocus();
		passwordEdit = (EditText) rootView.findViewById(IdRes.password_input);
		phoneEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);
		loginButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = phoneEdit.getText().toString();
				// An invalid account sends nothing and leaves the stored account unchanged.
				if (activity.isValidAccount(account)) {
					AccountConfiguration.setAccount(account);
					activity.requestLogin(account, passwordEdit.getText()
							.toString());
				}
			}
		});
		registerView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.launchFragment(2, 0);
			}
		});
		forgotView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.launchFragment(3, 0);
			}
		});
		// Sets the initial enabled state, because the watcher only fires on later edits.
		updateButton();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.getSystemService("input_method");
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
