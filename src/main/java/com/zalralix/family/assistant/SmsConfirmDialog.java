package com.zalralix.family.assistant;

import android.app.Activity;

import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

public final class SmsConfirmDialog
{
    static void showSmsConfirmDialog(Activity activity, String remotePhone)
    {
        int theme = ThemeHelper.resolveTheme();
        new AlertDialogBuilder(activity, theme)
                .setPositiveButton(activity.getString(R.string.dg_yes), new SmsSendClickListener(remotePhone))
                .setNegativeButton(activity.getString(R.string.dg_no), null)
                .setMessage(activity.getString(R.string.sms_activate_confirm_msg))
                .create().show();
    }
}
