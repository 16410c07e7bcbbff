package com.zalralix.family.assistant;

import android.os.CountDownTimer;

import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;

final class BasicOptsStatusTimer extends CountDownTimer
{

    public final void onFinish()
    {
        Buddy buddyInfo = XmppManager.getInstance().getBuddyManager().getBuddy(buddyId);
        if(buddyInfo != null && buddyInfo.settings.assistStatus == 1)
        {
            AssistBasicOptsActivity.log((new StringBuilder()).append("StatusCountDownTimer.onFinish: buddyInfo=").append(buddyInfo).toString());
            RemoteStatus status = new RemoteStatus();
            status.assistStatus = 3;
            XmppManager.getInstance().getBuddyManager().updateRemoteStatus(buddyId, status, true);
        }
        if(activity.timers != null)
            synchronized(activity.timers)
            {
                activity.timers.remove(buddyId);
            }
    }

    public final void onTick(long l)
    {
    }

    public String buddyId;
    final AssistBasicOptsActivity activity;

    public BasicOptsStatusTimer(AssistBasicOptsActivity assistbasicoptsactivity)
    {
    	super(20000L, 10000L);
        buddyId = "";
        activity = assistbasicoptsactivity;
    }
}
