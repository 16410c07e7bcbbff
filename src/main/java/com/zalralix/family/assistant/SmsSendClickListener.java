package com.zalralix.family.assistant;

import android.content.DialogInterface;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.sms.SmsSender;
import com.zalralix.family.account.AppPreferences;

final class SmsSendClickListener
    implements android.content.DialogInterface.OnClickListener
{
    public final void onClick(DialogInterface dialog, int which)
    {
        String from = AppPreferences.getAccountName();
        String msg = (new StringBuilder()).append("From:").append(from).append(",Command:*#JH#").toString();
        SmsSender.sendSms(FamilyApplication.getInstance().getApplicationContext(), number, msg);
    }

    private final String number;

    SmsSendClickListener(String s)
    {
    	super();
        number = s;
    }
}
