package com.zalralix.account;

import com.zalralix.family.R;

public final class LayoutRes {
	public static final int activity_clause = R.layout.activity_clause;
	public static final int activity_clause_alt = R.layout.activity_clause_alt;
	public static final int fragment_choice = R.layout.fragment_choice;
	public static final int fragment_choice_alt = R.layout.fragment_choice_alt;
	public static final int fragment_login = R.layout.fragment_login;
	public static final int fragment_login_alt = R.layout.fragment_login_alt;
	public static final int fragment_password = R.layout.fragment_password;
	public static final int fragment_password_alt = R.layout.fragment_password_alt;
	public static final int fragment_send_code = R.layout.fragment_send_code;
	public static final int fragment_send_code_alt = R.layout.fragment_send_code_alt;
	public static final int register = R.layout.fragment_register;
	public static final int registerAlt = R.layout.fragment_register_alt;
	public static final int setPassword = R.layout.fragment_set_password;
	public static final int setPasswordAlt = R.layout.fragment_set_password_alt;
}
