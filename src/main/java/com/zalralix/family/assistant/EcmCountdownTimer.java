/*
 * Times out a pending emergency contact request. After 60 seconds it closes the activity's
 * progress dialog and shows an error message chosen by failReason: 1 and 2 pick different
 * messages, and any other value only closes the dialog. The 10 second ticks do nothing.
 */
package com.zalralix.family.assistant;

import android.os.CountDownTimer;

import com.zalralix.family.R;

/*进度条倒计时计时器, 时间到后不在等待回复*/
final class EcmCountdownTimer extends CountDownTimer {
	final EcmEditActivity activity;
	private int failReason; //决定超时后显示的提示
	public EcmCountdownTimer(EcmEditActivity ecmEditActivity,int failReason) {
		super(60 * 1000,10 * 1000);
		this.activity =ecmEditActivity;
		this.failReason = failReason;
	}

	@Override
	public void onFinish() {
		EcmEditActivity.dismissProgressDialog(this.activity);
		if (this.failReason == 1) {
			this.activity.getString(R.string.ecm_dg_title_error);
			EcmEditActivity.showResultDialog(this.activity, this.activity.getString(R.string.ecm_error_msg));
		} else if (this.failReason == 2) {
			this.activity.getString(R.string.ecm_dg_title_error);
			EcmEditActivity.showResultDialog(this.activity, this.activity.getString(R.string.ecm_edit_msg_to));
		} 
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

}
