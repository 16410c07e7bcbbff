package com.zalralix.family.assistant;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalralix.family.R;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppPacketSender;

/**
 * 保存新设置
 * 
 */
final class SingleSettingSaveListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		boolean newBright = toggle.isChecked();
		int bright;
		bright = seekBar.getProgress();

		String data = "";
		if (newBright) {
			data = "1";
		} else {
			data = "0";
		}
		data = data + "/" + bright;

		String oldData = buddy.settings.autoBrightness + "/" + buddy.settings.brightnessNum;
		if (data.equals(oldData)) {
			Toast.makeText(activity, R.string.no_status_change, Toast.LENGTH_LONG).show();
			return;
		}

		XmppPacketSender.setBrightness(target, data);
		handler.sendEmptyMessage(4);
		handler.sendEmptyMessageDelayed(5, 20000L);

	}

	private final Handler handler;
	private final Activity activity;
	private final String target;
	private final Buddy buddy;

	private final ToggleButton toggle;
	private final SeekBar seekBar;

	SingleSettingSaveListener(ToggleButton toggle, SeekBar seekBar, Buddy buddy, Activity activity, String target, Handler handler) {
		super();
		this.toggle = toggle;
		this.seekBar = seekBar;
		this.buddy = buddy;
		this.activity = activity;
		this.target = target;
		this.handler = handler;
	}
}
