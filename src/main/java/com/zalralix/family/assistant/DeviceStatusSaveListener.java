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
final class DeviceStatusSaveListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		boolean vibrate = toggle.isChecked();
		int ring = ringBar.getProgress();
		int alarm = alarmBar.getProgress();
		int media = mediaBar.getProgress();
		int call = callBar.getProgress();

		String r = "";
		if (vibrate) {
			r = "1";
		} else {
			r = "0";
		}
		String data = r + "/" + ring + "/" + alarm + "/" + media + "/" + call;
		String oldData = buddy.settings.vibrate + "/" + buddy.settings.soundRingNotifyNum + "/"
				+ buddy.settings.soundAlarmNum + "/" + buddy.settings.soundMediaNum + "/"
				+ buddy.settings.soundCallNum;
		if (data.equals(oldData)) {
			Toast.makeText(activity, R.string.no_status_change, Toast.LENGTH_LONG).show();
			return;
		}

		XmppPacketSender.setSound(target, data);
		handler.sendEmptyMessage(4);
		handler.sendEmptyMessageDelayed(5, 20000L);
	}

	private final Handler handler;
	private final Activity activity;
	private final String target;
	private final Buddy buddy;

	private final ToggleButton toggle;
	private final SeekBar ringBar;
	private final SeekBar alarmBar;
	private final SeekBar mediaBar;
	private final SeekBar callBar;

	DeviceStatusSaveListener(ToggleButton toggle, SeekBar ringBar,
			SeekBar alarmBar, SeekBar mediaBar, SeekBar callBar,
			Buddy buddy, Activity activity, String target, Handler handler) {
		super();
		this.toggle = toggle;
		this.ringBar = ringBar;
		this.alarmBar = alarmBar;
		this.mediaBar = mediaBar;
		this.callBar = callBar;
		this.buddy = buddy;
		this.activity = activity;
		this.target = target;
		this.handler = handler;
	}
}
