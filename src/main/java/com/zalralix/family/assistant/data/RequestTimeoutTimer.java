/*
 * Limits how long the activity waits for a data-control reply. Unless it is cancelled first,
 * onFinish runs 60 seconds after start, closes the loading dialog and shows an error dialog. The
 * request type chosen at construction decides what follows. A get timeout's dialog finishes the
 * activity when dismissed. A set timeout leaves the activity open and sets its setTimedOut flag,
 * so the receiver drops late set replies. The receiver cancels the timer when the peer answers.
 */
package com.zalralix.family.assistant.data;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

final class RequestTimeoutTimer extends CountDownTimer {
    private int requestType;
    final static int GET_REQUEST_TIMEOUT = 1;
    final static int SET_REQUEST_TIMEOUT = 2;
    final DataControlerActivity activity;

    public RequestTimeoutTimer(DataControlerActivity activity, int requestType) {
        // Runs 60000 ms in total with a 10000 ms tick interval. Ticks do nothing; only the final
        // callback acts.
        super(60000, 10000);
        this.activity = activity;
        this.requestType = requestType;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        DataControlerActivity.logDebug("dismissProgressDialog()");
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        // ACTION is fixed to the get action here, so the setTimedOut check never returns early and
        // dismissing the dialog always finishes the activity.
        if (requestType == GET_REQUEST_TIMEOUT) {
            String title = activity.getString(R.string.data_control_dg_title_error);
            String message = activity.getString(R.string.data_control_error_msg);
            final String ACTION = "com.zalralix.datacontrol.get.request";
            if (activity.setTimedOut && ACTION.equals("com.zalralix.datacontrol.set.response")) {
                return;
            }
            if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
                activity.messageDialog.dismiss();
            }
            activity.messageDialog = new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
                    .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).setMessage(message).create();
            activity.messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(ACTION.equals("com.zalralix.datacontrol.set.response")){
                    }else if(ACTION.equals("com.zalralix.datacontrol.get.request")){
                        activity.finish();
                    }
                }});
            activity.messageDialog.show();
        } else if (requestType == SET_REQUEST_TIMEOUT) {
            String setTitle = activity.getString(R.string.data_control_dg_title_error);
            String setMsg = activity.getString(R.string.data_control_to_timeout);
            final String setAction = "com.zalralix.datacontrol.set.response";
            if (activity.setTimedOut && setAction.equals("com.zalralix.datacontrol.set.response")) {
                return;
            }
            if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
                activity.messageDialog.dismiss();
            }
            activity.messageDialog = new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
                    .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).setMessage(setMsg).create();
            activity.messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(setAction.equals("com.zalralix.datacontrol.set.response")){
                    }else if(setAction.equals("com.zalralix.datacontrol.get.request")){
                        activity.finish();
                    }
                }});
            activity.messageDialog.show();
            // Set only after the dialog is shown. The next set click clears it again.
            activity.setTimedOut = true;
        }
    }
}
