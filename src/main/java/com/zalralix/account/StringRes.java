package com.zalralix.account;

import com.zalralix.family.R;

public final class StringRes {
	public static final int cancel = R.string.cancel;
	public static final int clause_title = R.string.clause_title;
	public static final int confirm = R.string.confirm;
	public static final int loading = R.string.loading;
	public static final int logout_message = R.string.logout_message;
	public static final int passwordMismatch = R.string.passwordMismatch;
	public static final int resend_countdown = R.string.resend_countdown;
	public static final int send_code = R.string.send_code;
}
