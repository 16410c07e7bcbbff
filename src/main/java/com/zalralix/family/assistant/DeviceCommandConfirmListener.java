/*
 * Sends one remote device command to target and records an analytics event through UmsAgent.
 * Action 4 requests a reset, 3 an unlock and 17 a reboot, matching the labels in getActionLabel.
 * Any other action sends nothing, and the button index passed to onClick is not checked.
 */
package com.zalralix.family.assistant;

import android.content.DialogInterface;

import com.zalralix.family.xmpp.XmppPacketSender;
import com.wbtech.ums.UmsAgent;

final class DeviceCommandConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    DeviceCommandConfirmListener(AssistBasicOptsActivity assistbasicoptsactivity, int i, String s)
    {
        super();
        activity = assistbasicoptsactivity;
        actionType = i;
        target = s;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(actionType)
        {
        default:
            return;

        case 4:
            XmppPacketSender.requestReset(target);
            UmsAgent.onEvent(activity.context, "ca_rl");
            return;

        case 3:
            XmppPacketSender.requestUnlock(target);
            UmsAgent.onEvent(activity.context, "ca_cp");
            return;

        case 17:
            XmppPacketSender.requestReboot(target);
            UmsAgent.onEvent(activity.context, "ca_rb");
            break;
        }
    }

    final AssistBasicOptsActivity activity;
    private final int actionType;
    private final String target;
}
