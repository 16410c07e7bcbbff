/*
 * Asks the activity to refresh the status of its current buddy, then logs the "ca_rf" analytics
 * event.
 */
package com.zalralix.family.assistant;

import android.view.View;

import com.wbtech.ums.UmsAgent;

final class StatusRefreshClickListener
    implements android.view.View.OnClickListener
{
    StatusRefreshClickListener(AssistBasicOptsActivity assistbasicoptsactivity)
    {
        super();
        activity = assistbasicoptsactivity;
    }

    @Override
    public final void onClick(View view)
    {
        AssistBasicOptsActivity.refreshStatus(activity, activity.buddy);
        UmsAgent.onEvent(activity.context, "ca_rf");
    }

    final AssistBasicOptsActivity activity;
}
