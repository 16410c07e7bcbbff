package com.zalralix.family.assistant;

import android.os.Message;
import android.view.View;

final class ItemClickListener implements View.OnClickListener {

	public final void onClick(View view) {
		AssistBasicOptsActivity.log("onClick");

		Message message = adapter.activity.viewHandler
				.obtainMessage(1);
		message.arg1 = position;
		message.sendToTarget();

	}

	private final int position;

	final AssistBasicOptsAdapter adapter;

	ItemClickListener(AssistBasicOptsAdapter adapter_, int i) {
		super();
		adapter = adapter_;
		position = i;
	}
}
