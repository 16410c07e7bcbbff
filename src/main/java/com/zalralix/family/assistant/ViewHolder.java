package com.zalralix.family.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

	View itemView;
	ImageView imageView;
	TextView labelView;
	final AssistBasicOptsActivity activity;

	ViewHolder(AssistBasicOptsActivity assistbasicoptsactivity) {
		super();
		activity = assistbasicoptsactivity;
	}
}
