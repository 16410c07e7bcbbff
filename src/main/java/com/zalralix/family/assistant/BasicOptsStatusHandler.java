/*
 * Drives the basic-options screen's status refresh and progress dialog through message codes. Code
 * 3 refreshes online buddies and posts itself again, code 4 shows the progress dialog and code 5
 * dismisses it.
 */
package com.zalralix.family.assistant;

import android.os.Handler;
import android.os.Message;

import com.zalralix.family.xmpp.XmppManager;

final class BasicOptsStatusHandler extends Handler
{
    BasicOptsStatusHandler(AssistBasicOptsActivity assistbasicoptsactivity)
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

        case 3:
            AssistBasicOptsActivity.log("TIMER_REFRESH_STATUS");
            // Buddies are refreshed only while XmppManager reports connection state 4. The timer
            // is re-armed in every state, so polling continues.
            if(XmppManager.getConnectionState() == 4)
                activity.buddyRepository.refreshOnlineBuddies(true);
            // Refresh again in five minutes
            sendEmptyMessageDelayed(3, 300000L);
            return;

        case 4:
            AssistBasicOptsActivity.log("SHOW_REMOTE_STATUS_PROGRESS_BAR");
            AssistBasicOptsActivity.showProgressDialog(activity);
            return;

        case 5:
            AssistBasicOptsActivity.log("HIDE_REMOTE_STATUS_PROGRESS_BAR");
            // Only code 5 reaches the shared dismiss call below; the other codes return first.
            break;
        }
        activity.dismissProgressDialog();
    }

    final AssistBasicOptsActivity activity;
}
