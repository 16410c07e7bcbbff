package com.zalralix.family.assistant;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zalralix.family.R;

/**
 * 监听自动亮度切换按钮
 * 
 */
final class BrightnessAutoToggleListener implements CompoundButton.OnCheckedChangeListener {

	BrightnessAutoToggleListener(ToggleButton toggle) {
		super();
		this.toggle = toggle;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			toggle.setBackgroundResource(R.drawable.assist_brightness_auto_normal);
		} else {
			toggle.setBackgroundResource(R.drawable.assist_brightness_auto_off);
		}

	}

	private final ToggleButton toggle;
}
