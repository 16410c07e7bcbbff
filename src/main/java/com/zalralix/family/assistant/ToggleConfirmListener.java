/*
 * Sends a remote toggle to target with the chosen option for data (5), Bluetooth (8) or GPS (10),
 * and logs a matching UmsAgent event.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

import com.zalralix.family.xmpp.XmppPacketSender;
import com.wbtech.ums.UmsAgent;

final class ToggleConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    ToggleConfirmListener(AssistBasicOptsActivity assistbasicoptsactivity, int i, String s, int j)
    {
        super();
        activity = assistbasicoptsactivity;
        actionType = i;
        target = s;
        option = j;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Other action types send nothing, but every path still shows the progress dialog below.
        switch(actionType)
        {
        case 6:
        case 7:
        case 9:
        case 11:
        case 12:
        default:
            break;

        case 5:
            XmppPacketSender.toggleData(target, option);
            UmsAgent.onEvent(activity.context, "ca_dt");
            break;

        case 8:
            XmppPacketSender.toggleBluetooth(target, option);
            UmsAgent.onEvent(activity.context, "ca_bt");
            break;

        case 10:
            XmppPacketSender.toggleGps(target, option);
            UmsAgent.onEvent(activity.context, "ca_gp");
            break;
        }
        // BasicOptsStatusHandler handles message 5 by dismissing the progress dialog, so the
        // dialog closes after the delay at the latest.
        AssistBasicOptsActivity.showProgressDialog(activity);
        // Hide the progress bar after 20 seconds
        activity.statusHandler.sendEmptyMessageDelayed(5, 20000L);
    }

    final AssistBasicOptsActivity activity;
    private final int actionType;
    private final int option;
    private final String target;
}
