package com.zalralix.family.assistant;

import android.os.CountDownTimer;

import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;

final class AssistStatusTimer extends CountDownTimer {

	@Override
	public final void onFinish() {
		Buddy buddyInfo = XmppManager.getInstance().getBuddyManager().getBuddy(buddyId);
		if (buddyInfo != null && buddyInfo.settings.assistStatus == 1) {
			AssistHomeFragment.log((new StringBuilder())
					.append("StatusCountDownTimer.onFinish: buddyInfo=")
					.append(buddyInfo).toString());
			RemoteStatus status = new RemoteStatus();
			status.assistStatus = 3;
			XmppManager.getInstance().getBuddyManager().updateRemoteStatus(buddyId, status, true);
		}
		if (owner.timers != null) {
			synchronized (owner.timers) {
				owner.timers.remove(buddyId);
			}
		}
	}

	@Override
	public final void onTick(long l) {
	}

	public String buddyId;
	final AssistHomeFragment owner;

	public AssistStatusTimer(AssistHomeFragment fragment) {
		super(20000L, 10000L);
		buddyId = "";
		owner = fragment;
	}
}
