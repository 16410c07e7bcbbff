package com.zalralix.family.assistant;

import android.view.View;

import com.wbtech.ums.UmsAgent;

/**
 * 立即刷新响应
 * 
 */
final class RefreshClickListener implements View.OnClickListener {

	final AssistHomeFragment owner;

	RefreshClickListener(AssistHomeFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View v) {
		owner.startAssistTimer(owner.buddy);

		UmsAgent.onEvent(owner.activity, "ca_rf");
	}
}
