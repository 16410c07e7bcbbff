/*
 * Handles replies to emergency contact get and set requests whose "from" extra equals the
 * activity's targetJid. For such a reply it first cancels the pending task and closes the progress
 * dialog, then checks the error code. On "0000" the activity's numbers are replaced by the
 * payload's semicolon-separated entries; a get reply also records the joined numbers as
 * originalPayload, and a set reply shows success. "0002" reports missing permission, and any other
 * code shows a failure message chosen by the action.
 */
package com.zalralix.family.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalralix.family.R;

final   class EcmResponseReceiver extends BroadcastReceiver {

	final EcmEditActivity activity;

	EcmResponseReceiver(EcmEditActivity ecmEditActivity) {
		this.activity =ecmEditActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (TextUtils.isEmpty(action)) {
			return ;
		}
		EcmEditActivity.logDebug("EcmResponseReceiver,action="+action);
		String errorcode = intent.getStringExtra("errorCode");
		String payload = intent.getStringExtra("payload");
		String from = intent.getStringExtra("from");

		EcmEditActivity.logDebug("errorcode=" + errorcode);
		EcmEditActivity.logDebug("payload=" + payload);
		EcmEditActivity.logDebug("from=" + from);

		// A null or different sender returns early, which leaves the pending task and the dialog
		// running until the expected sender replies.
		if(!(this.activity.targetJid.equals(from))){
			return ;
		}
		//成功或其他错误都需要先关闭定时器和对话框
		this.activity.syncTask.cancel();
		EcmEditActivity.dismissProgressDialog(this.activity);

		if (errorcode.equals("0000")) {
			// The list is cleared even when the payload is empty, so a success with no payload
			// leaves no numbers before ensureFixedEntries runs; "111;222" yields two entries.
			this.activity.numbers.clear();
			if (!TextUtils.isEmpty(payload)) {
				try {
					String[] temp = payload.split(";");
					for (int i = 0; i < temp.length; i++) {
						this.activity.numbers.add(temp[i]);
					}
				} catch (Exception ex) {
				}
			}
			this.activity.ensureFixedEntries();
			if (action.equals("com.zalralix.ecm.set.response")) {
				this.activity.getString(R.string.ecm_edit_title_success);
				EcmEditActivity.showResultDialog(this.activity, this.activity.getString(R.string.ecm_edit_msg_success));//保存成功, 修改成功
			} else if (action.equals("com.zalralix.ecm.get.response")) {                      
				this.activity.originalPayload = this.activity.joinNumbers();
			}
		} else if(errorcode.equals("0002")){
			this.activity.getString(R.string.ecm_dg_title_error);
			EcmEditActivity.showResultDialog(this.activity, this.activity.getString(R.string.ecm_no_permission_msg));
		}else {
			if (action.equals("com.zalralix.ecm.set.response")) {
				this.activity.getString(R.string.ecm_dg_title_error);
				EcmEditActivity.showResultDialog(this.activity, this.activity.getString(R.string.ecm_edit_msg_error));
			} else if (action.equals("com.zalralix.ecm.get.response")) {
				context.getString(R.string.ecm_dg_title_error);
				EcmEditActivity.showResultDialog(this.activity, this.activity.getString(R.string.ecm_error_msg));
			}
		}
	}
}
