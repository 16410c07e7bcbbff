package com.zalralix.family.assistant;

import android.os.Handler;
import android.os.Message;

import com.zalralix.family.xmpp.XmppManager;

final class AssistBasicOptsActivityClosure extends Handler
{
    AssistBasicOptsActivityClosure(AssistBasicOptsActivity assistbasicoptsactivity)
    {
        super();
        activity = assistbasicoptsactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            return;

        case 3: // '\003'
            AssistBasicOptsActivity.access$1900("TIMER_REFRESH_STATUS");
            if(XmppManager.getConnectionState() == 4)
                activity.buddyRepository.refreshOnlineBuddies(true);
            // Refresh again in five minutes
            sendEmptyMessageDelayed(3, 0x493e0L);
            return;

        case 4: // '\004'
            AssistBasicOptsActivity.access$1900("SHOW_REMOTE_STATUS_PROGRESS_BAR");
            AssistBasicOptsActivity.access$2100(activity);
            return;

        case 5: // '\005'
            AssistBasicOptsActivity.access$1900("HIDE_REMOTE_STATUS_PROGRESS_BAR");
            break;
        }
        activity.dismissProgressDialog5();
    }

    final AssistBasicOptsActivity activity;
}
