package com.zalralix.account;

import com.zalralix.family.R;

public final class IdRes {
	public static final int account_input = R.id.account_input;
	public static final int back_button = R.id.back_button;
	public static final int clauseLink = R.id.clauseLink;
	public static final int clause_container = R.id.clause_container;
	public static final int codeEdit = R.id.codeEdit;
	public static final int code_input = R.id.code_input;
	public static final int confirmButton = R.id.confirmButton;
	public static final int confirmPasswordEdit = R.id.confirmPasswordEdit;
	public static final int email_option = R.id.email_option;
	public static final int forgot_button = R.id.forgot_button;
	public static final int login_account_input = R.id.login_account_input;
	public static final int login_button = R.id.login_button;
	public static final int logout_button = R.id.logout_button;
	public static final int next_button = R.id.next_button;
	public static final int passwordEdit = R.id.passwordEdit;
	public static final int password_input = R.id.password_input;
	public static final int phoneEdit = R.id.phoneEdit;
	public static final int phone_option = R.id.phone_option;
	public static final int sendCodeButton = R.id.sendCodeButton;
	public static final int send_code_button = R.id.send_code_button;
	public static final int submitButton = R.id.submitButton;
	public static final int submit_button = R.id.submit_button;
	public static final int title_text = R.id.title_text;
	public static final int web_view = R.id.web_view;
}
