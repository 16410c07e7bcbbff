package com.zalralix.family.assistant;

import android.content.DialogInterface;

import com.zalralix.family.xmpp.XmppPacketSender;
import com.wbtech.ums.UmsAgent;

final class AssistBasicOptsActivityClosure6
    implements android.content.DialogInterface.OnClickListener
{
    AssistBasicOptsActivityClosure6(AssistBasicOptsActivity assistbasicoptsactivity, int i, String s, int j)
    {
        super();
        activity = assistbasicoptsactivity;
        actionType = i;
        target = s;
        extra = j;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(actionType)
        {
        case 6: // '\006'
        case 7: // '\007'
        case 9: // '\t'
        case 11: // '\013'
        case 12: // '\f'
        default:
            break;

        case 5: // '\005'
            XmppPacketSender.toggleData(target, extra);
            UmsAgent.onEvent(activity.context, "ca_dt");
            break;

        case 8: // '\b'
            XmppPacketSender.toggleBluetooth(target, extra);
            UmsAgent.onEvent(activity.context, "ca_bt");
            break;

        case 10: // '\n'
            XmppPacketSender.toggleGps(target, extra);
            UmsAgent.onEvent(activity.context, "ca_gp");
            break;
        }
        AssistBasicOptsActivity.showProgressDialog(activity);
        // Hide the progress bar after 20 seconds
        activity.handler3.sendEmptyMessageDelayed(5, 0x4e20L);
    }

    final AssistBasicOptsActivity activity;
    private final int actionType;
    private final int extra;
    private final String target;
}
