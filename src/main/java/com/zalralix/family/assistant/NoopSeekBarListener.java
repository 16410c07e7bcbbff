package com.zalralix.family.assistant;

import android.widget.SeekBar;

/**
 * 空实现
 * 
 */
final class NoopSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

}
