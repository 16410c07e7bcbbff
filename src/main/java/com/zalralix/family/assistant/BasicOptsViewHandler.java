/*
 * Handles view messages for the basic-options screen. Message 1 runs the command at position arg1,
 * just as a list tap would, and message 3 hides closedLayout. Other codes and a null message are
 * ignored.
 */
package com.zalralix.family.assistant;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BasicOptsViewHandler extends Handler
{
    BasicOptsViewHandler(AssistBasicOptsActivity assistbasicoptsactivity)
    {
        super();
        activity = assistbasicoptsactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        if(message != null)
        {
            int i = message.arg1;
            switch(message.what)
            {
            case 2:
            default:
                return;

            case 1:
                AssistBasicOptsActivity.onCommandClicked(activity, i);
                return;

            case 3:
                activity.closedLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    final AssistBasicOptsActivity activity;
}
