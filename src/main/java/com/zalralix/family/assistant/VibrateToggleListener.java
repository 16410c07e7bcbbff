package com.zalralix.family.assistant;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zalralix.family.R;

/**
 * 监听震动按钮
 * 
 */
final class VibrateToggleListener implements CompoundButton.OnCheckedChangeListener {

	VibrateToggleListener(ToggleButton toggle) {
		super();
		this.toggle = toggle;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			toggle.setBackgroundResource(R.drawable.assist_sound_vibrate_normal);
		} else {
			toggle.setBackgroundResource(R.drawable.assist_sound_vibrate_off);
		}

	}

	private final ToggleButton toggle;
}
