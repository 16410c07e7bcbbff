package com.zalralix.family.assistant;

import android.os.Message;
import android.view.View;

final class ImageClickListener implements View.OnClickListener {

	final AssistBasicOptsAdapter adapter;

	public final void onClick(View view) {
		AssistBasicOptsActivity.log("onClick");

		Message message = adapter.activity.viewHandler
				.obtainMessage(1);
		message.arg1 = position;
		message.sendToTarget();
	}

	private final int position;

	ImageClickListener(AssistBasicOptsAdapter adapter_, int i) {
		super();
		adapter = adapter_;
		position = i;
	}
}
