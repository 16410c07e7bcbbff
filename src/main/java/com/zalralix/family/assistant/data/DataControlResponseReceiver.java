/*
 * Handles the broadcast replies to the data-control get and set requests sent by
 * DataControlerActivity, and writes the results straight into that activity's fields and views.
 * Each reply is matched to the activity's targetJid through its from extra. A match stops the
 * pending RequestTimeoutTimer and closes the loading dialog, and then the errorCode extra picks
 * the outcome. Code 0000 parses the payload JSON and copies the switch, usage, total and cycle-day
 * values onto the screen, while 0007, 0601 and 0001 each show an error dialog. Once a set request
 * has timed out, the activity's setTimedOut flag makes late set replies show nothing and stops
 * success payloads from being applied.
 */
package com.zalralix.family.assistant.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered by the activity for the get action in onCreate and for the set action on each set
 * click. It keeps the activity reference so it can reach that activity's package-private views and
 * state fields directly.
 */
final class DataControlResponseReceiver extends BroadcastReceiver {
    final DataControlerActivity activity;

    DataControlResponseReceiver(DataControlerActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs for every action the receiver was registered with. Replies to the get request arrive
     * under the get.request action name, and replies to a set arrive under set.response. Any
     * exception is caught at the bottom and only logged, leaving on screen whatever was shown
     * before the failure. Such exceptions include a missing errorCode extra, malformed payload
     * JSON, an absent data_switch or excedd_switch key, and a non-numeric usage figure.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            // An intent without an action is ignored entirely, so neither the timer nor the
            // loading dialog is touched.
            if (!TextUtils.isEmpty(action)) {
                DataControlerActivity.logDebug("DataControlResponseReceiver,action=" + action);
                String errorCode = intent.getStringExtra("errorCode");
                String payload = intent.getStringExtra("payload");
                String from = intent.getStringExtra("from");
                DataControlerActivity.logDebug("errorcode=" + errorCode);
                DataControlerActivity.logDebug("payload=" + payload);
                DataControlerActivity.logDebug("from=" + from);

                // Replies from any other peer are ignored. equals is called on targetJid, so a
                // null from extra fails the match instead of throwing.
                if (activity.targetJid.equals(from)) {
                    // The timer is stopped before errorCode is examined. As a result, any reply
                    // from the peer, even one with an unknown code, keeps the timeout dialog from
                    // appearing later.
                    activity.timeoutTimer.cancel();
                    DataControlerActivity.logDebug("dismissProgressDialog()");
                    // The field is set to null after dismissal, so a second reply or the timer's
                    // onFinish finds no dialog to close.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    // equals is called on the extra itself, so a reply without errorCode throws
                    // here and ends in the catch block after the timer and dialog were already
                    // handled. Codes other than the four handled below show no message.
                    if (errorCode.equals("0000")) {
                        JSONObject data = new JSONObject(payload);
                        DataControlerActivity.logDebug("ACTION:" + action);
                        // getString throws JSONException when the key is absent, so a success
                        // payload lacking data_switch or excedd_switch never reaches
                        // applyDataControlState.
                        DataControlerActivity.logDebug("data_switch:" + data.getString("data_switch"));
                        DataControlerActivity.logDebug("excedd_switch:" + data.getString("excedd_switch"));
                        if (action.equals("com.zalralix.datacontrol.set.response")) {
                            String setTitle = activity.getString(R.string.data_control_title_success);
                            String setMsg = activity.getString(R.string.data_control_set_success);
                            // A set reply that arrives after the set timer fired (setTimedOut is
                            // true) is dropped here, because the timeout dialog has already been
                            // shown for that request.
                            if (activity.setTimedOut
                                    && action.equals("com.zalralix.datacontrol.set.response")) {
                                return;
                            }
                            // The activity keeps only one message dialog. A visible one is closed
                            // before it is replaced, so dialogs do not stack; each branch below
                            // repeats this step.
                            if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
                                activity.messageDialog.dismiss();
                            }
                            activity.messageDialog = new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
                                    .setPositiveButton(activity.getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {}
                                            }).setMessage(setMsg).create();
                            // In this branch the action is always the set action, so dismissing
                            // the success dialog leaves the activity open for further edits.
                            activity.messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(action.equals("com.zalralix.datacontrol.set.response")){
                                    }else if(action.equals("com.zalralix.datacontrol.get.request")){
                                        activity.finish();
                                    }
                                }});
                            activity.messageDialog.show();
                            // The dialog is shown before the state is applied. A JSONException or
                            // number-parse failure inside applyDataControlState therefore still
                            // leaves the success message on screen.
                            applyDataControlState(data);
                        } else if (action.equals("com.zalralix.datacontrol.get.request")) {
                            // A get reply carries the current settings and only refreshes the
                            // views; no dialog is shown on success.
                            applyDataControlState(data);
                        }
                    } else if (errorCode.equals("0007")) {
                        // 0007 shows the unsupported-feature message, formatted with the target's
                        // display name (looked up in onCreate) and the data-control title.
                        String err_msg = activity.getString(R.string.assist_unsupport, activity.targetName,activity.getString(R.string.data_control_title));
                        String err_title = activity.getString(R.string.data_control_dg_title_error);
                        if (activity.setTimedOut && action.equals("com.zalralix.datacontrol.set.response")) {
                            return;
                        }
                        if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
                            activity.messageDialog.dismiss();
                        }
                        activity.messageDialog =
                                new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
                                        .setPositiveButton(
                                                activity.getString(R.string.confirm),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {

                                                    }
                                                }).setMessage(err_msg).create();
                        // Dismissing finishes the activity only when the reply answered the get
                        // request. After a failed set, the activity stays open.
                        activity.messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(action.equals("com.zalralix.datacontrol.set.response")){
                                }else if(action.equals("com.zalralix.datacontrol.get.request")){
                                    activity.finish();
                                }
                            }});
                        activity.messageDialog.show();
                    } else if (errorCode.equals("0601")) {
                        // 0601 uses the low-version message with the same name and title
                        // arguments. Its dialog handling mirrors the 0007 branch, including the
                        // early return for a timed-out set.
                        String err_msg = activity.getString(R.string.assist_unsupport_ver_low, activity.targetName,activity.getString(R.string.data_control_title));
                        String err_title = activity.getString(R.string.data_control_dg_title_error);
                        if (activity.setTimedOut && action.equals("com.zalralix.datacontrol.set.response")) {
                            return;
                        }
                        if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
                            activity.messageDialog.dismiss();
                        }
                        activity.messageDialog =
                                new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
                                        .setPositiveButton(
                                                activity.getString(R.string.confirm),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {

                                                    }
                                                }).setMessage(err_msg).create();
                        activity.messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(action.equals("com.zalralix.datacontrol.set.response")){
                                }else if(action.equals("com.zalralix.datacontrol.get.request")){
                                    activity.finish();
                                }
                            }});
                        activity.messageDialog.show();
                    } else if (errorCode.equals("0001")) {
                        // 0001 is a general failure. Its text depends on which request failed, and
                        // it stays an empty string for any other action.
                        String setFailed = "";
                        if (action.equals("com.zalralix.datacontrol.set.response")) {
                            setFailed = activity.getString(R.string.data_control_set_failed);
                        } else if (action.equals("com.zalralix.datacontrol.get.request")) {
                            setFailed = activity.getString(R.string.data_control_error_msg);
                        }
                        String setTitle = activity.getString(R.string.data_control_dg_title_error);
                        if (activity.setTimedOut
                                && action.equals("com.zalralix.datacontrol.set.response")) {
                            return;
                        }
                        if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
                            activity.messageDialog.dismiss();
                        }
                        activity.messageDialog = new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
                                .setPositiveButton(activity.getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {}

                                        }).setMessage(setFailed).create();
                        activity.messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(action.equals("com.zalralix.datacontrol.set.response")){
                                }else if(action.equals("com.zalralix.datacontrol.get.request")){
                                    activity.finish();
                                }
                            }});
                        activity.messageDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            DataControlerActivity.logDebug("handle data control data error");
            e.printStackTrace();
        }
    }

    /**
     * Copies a success payload onto the activity's views. It also records the total allowance in
     * totalBytes so the total dialog can prefill it. Each key is optional and is applied only when
     * present, and nothing is applied at all while setTimedOut is true. Values arrive as strings,
     * so data_used and data_total are parsed with Long.valueOf, and a NumberFormatException from
     * that propagates up to the catch in onReceive.
     */
    private void applyDataControlState(JSONObject data) throws JSONException {
        if (!activity.setTimedOut) {
            if (data.has("data_switch")) {
                String dataSwitch = data.getString("data_switch");
                // Any value other than off, including on or unexpected text, counts as enabled.
                // Turning the switch on here disables it and enables the set button, which is the
                // same state the activity's checked-change listener produces.
                if (dataSwitch.equals("off")) {
                    activity.dataSwitch.setChecked(false);
                    activity.exceddGroup.setVisibility(View.GONE);
                    activity.dataSwitch.setEnabled(true);
                    activity.setButton.setEnabled(false);
                } else {
                    activity.dataSwitch.setChecked(true);
                    activity.exceddGroup.setVisibility(View.VISIBLE);
                    activity.dataSwitch.setEnabled(false);
                    activity.setButton.setEnabled(true);
                }
            }
            
            if (data.has("excedd_switch")) {
                String exceddSwitch = data.getString("excedd_switch");
                if (exceddSwitch.equals("off")) {
                    activity.exceddCheckBox.setChecked(false);
                } else {
                    activity.exceddCheckBox.setChecked(true);
                }
            }
            
            // data_total is read only together with data_used. A payload that carries just
            // data_total leaves both the total text and totalBytes unchanged.
            if (data.has("data_used")) {
                long dataUsed = Long.valueOf(data.getString("data_used"));
                if (data.has("data_total")) {
                    long dataTotal = Long.valueOf(data.getString("data_total"));
                    // Stored even when negative. The total dialog prefills only when this value is
                    // at least one megabyte (1048576 bytes).
                    activity.totalBytes = dataTotal;
                    // With a positive total and non-negative usage, grossText shows either the
                    // remainder or the excess. Example: a total of 1073741824 and usage of
                    // 268435456 leaves 805306368 bytes, shown with the allowance label. Usage of
                    // 1200000000 against the same total is 126258176 over, shown with the exceed
                    // label. Equal values show the over text and clear the label.
                    if (dataTotal > 0 && dataUsed >= 0) {
                        if(dataTotal > dataUsed){
                            activity.grossText.setText(Formatter.formatFileSize(activity, dataTotal-dataUsed));
                            activity.allowanceText.setText(R.string.data_control_allowance);
                        }else if(dataTotal< dataUsed){
                            activity.grossText.setText(Formatter.formatFileSize(activity, dataUsed-dataTotal));
                            activity.allowanceText.setText(R.string.data_control_data_exceed);                            
                        }else{
                            activity.grossText.setText(R.string.data_control_data_over);
                            activity.allowanceText.setText("");
                        }
                    }else{
                        // A zero or negative total, or negative usage, leaves the amount unknown.
                        // allowanceText keeps its previous text in this case.
                        activity.grossText.setText(activity.getString(R.string.data_control_allowance_unknow));
                    }
                    // dataTotalText is decided separately: only a negative total reads as unknown,
                    // so a total of 0 is formatted as a zero size.
                    if(dataTotal<0){
                        activity.dataTotalText.setText(activity.getString(R.string.data_control_allowance_unknow));
                    }else {
                        activity.dataTotalText.setText(Formatter.formatFileSize(activity, dataTotal));
                    }
                }
            }
            // The cycle day is shown exactly as received. No range check happens here, unlike the
            // 1 to 31 check in the activity's date dialog.
            if (data.has("data_cycle_date")) {
                activity.cycleDateText.setText(data.getString("data_cycle_date"));
            }
        }
    }
}
