package com.zalralix.family.assistant;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 定时关闭好友关闭界面
 * 
 */
final class HideViewHandler extends Handler {

	final AssistHomeFragment owner;

	HideViewHandler(AssistHomeFragment fragment) {
		super();
		owner = fragment;
	}

	@Override
	public final void handleMessage(Message message) {
		if (null == message) {
			return;
		}

		switch (message.what) {
		case 3:
			owner.closedLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
