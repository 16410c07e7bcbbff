/*
 * Screen for viewing and changing a remote peer's data usage settings: an on/off switch, the
 * excedd checkbox, a cycle day and a total allowance. On creation it registers
 * DataControlResponseReceiver, sends the get request over XMPP and starts a RequestTimeoutTimer.
 * From then on, the receiver and the timer write straight into this class's package-private views
 * and fields, so those members are state shared by all three classes. Edits made in the input
 * dialogs change only the views and totalBytes locally. They are sent only when the set button
 * packs them into a JSON string, again guarded by a timer. The screen also closes itself whenever
 * the peer is known but marked disabled.
 */
package com.zalralix.family.assistant.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppPacketSender;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialog;
import com.zalralix.res.widget.AlertDialogBuilder;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick can dispatch by view id for the back
 * image, both editable rows and both buttons.
 */
public class DataControlerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DataControlerActivity";

    private ImageView backButton;
    private TextView titleText;
    Switch dataSwitch;
    private RelativeLayout cycleDateRow;
    private RelativeLayout dataTotalRow;
    CheckBox exceddCheckBox;
    View exceddGroup;
    TextView grossText;
    TextView cycleDateText;
    TextView dataTotalText;
    TextView allowanceText;

    Button setButton;
    private Button cancelButton;

    /**
     * Loading dialog shown while a request is pending. The receiver and the timer dismiss it and
     * set this field to null.
     */
    Dialog progressDialog;
    /**
     * The input dialog currently open, for either the cycle date or the total. Its button handlers
     * dismiss it through this field, so only the most recently opened input dialog is tracked.
     */
    AlertDialog inputDialog;
    /**
     * Single result or error dialog, replaced by the receiver and the timer. Whichever of them
     * shows a new one first dismisses the old one if it is visible.
     */
    Dialog messageDialog;
    /**
     * Peer address taken from the TARGET_JID extra. The receiver ignores replies whose from extra
     * differs from it.
     */
    String targetJid;
    String targetName;
    /**
     * Set by the set timer when it fires, and cleared on every set click. While it is true, late
     * set replies are dropped and success payloads are not applied.
     */
    boolean setTimedOut = false;
    /**
     * Total allowance in bytes. It is filled from a payload's data_total or from the total dialog
     * (megabytes times 1048576), and is sent as data_total on set.
     */
    long totalBytes;

    /**
     * One receiver instance is reused for both actions, and onDestroy unregisters it once.
     */
    private DataControlResponseReceiver responseReceiver = new DataControlResponseReceiver(this);
    /**
     * Replaced on each request. The receiver cancels it when the peer answers, and onDestroy
     * cancels it last.
     */
    RequestTimeoutTimer timeoutTimer;
    /**
     * Registered with XmppManager in onResume and removed in onPause. On message 0 it rechecks
     * whether the peer is still enabled.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkRemoteAssistEnabled();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_controler);

        backButton = (ImageView) findViewById(R.id.tleftImage);
        titleText = (TextView) findViewById(R.id.tmiddleText);
        titleText.setText(R.string.data_control_title);

        dataSwitch = (Switch) findViewById(R.id.sw_dataSwitch);
        cycleDateRow = (RelativeLayout) findViewById(R.id.rl_cycle_date);
        dataTotalRow = (RelativeLayout) findViewById(R.id.rl_data_total);
        exceddCheckBox = (CheckBox) findViewById(R.id.cb_excedd);
        exceddGroup = findViewById(R.id.excedd_group);
        grossText = (TextView) findViewById(R.id.tv_gross);
        cycleDateText = (TextView) findViewById(R.id.tv_cycle_date);
        dataTotalText = (TextView) findViewById(R.id.tv_data_total);
        allowanceText = (TextView) findViewById(R.id.tv_allowance);
        setButton = (Button) findViewById(R.id.btn_set);
        cancelButton = (Button) findViewById(R.id.btn_cancle);

        backButton.setOnClickListener(this);
        // Switching on shows the excedd group and enables set, but it also disables the switch
        // itself. From the UI the switch can then go off again only through code, such as
        // applyDataControlState receiving data_switch off.
        dataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    exceddGroup.setVisibility(View.VISIBLE);
                    setButton.setEnabled(true);
                    dataSwitch.setEnabled(false);
                } else {
                    dataSwitch.setEnabled(true);
                    setButton.setEnabled(false);
                    exceddGroup.setVisibility(View.GONE);
                }
            }
        });
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cycleDateRow.setOnClickListener(this);
        dataTotalRow.setOnClickListener(this);

        // The receiver is registered before the get request goes out, because a broadcast sent
        // while no receiver is registered is not delivered to it. The timer starts only after
        // sending. The reply is handled on the main thread after onCreate returns, and by then
        // targetName below is already set.
        targetJid = getIntent().getStringExtra("TARGET_JID");
        showProgressDialog(getString(R.string.data_state_progress));
        registerResponseReceiver("com.zalralix.datacontrol.get.request");
        XmppPacketSender.requestDataControl(targetJid);
        timeoutTimer = new RequestTimeoutTimer(this, RequestTimeoutTimer.GET_REQUEST_TIMEOUT);
        timeoutTimer.start();
        setTimedOut = false;
        logDebug("sendGetDataControlRequest");

        // Display name used in the 0007 and 0601 error messages.
        targetName = BuddyManager.getInstance().getBuddyDisplayName(targetJid);
    }

    /**
     * Shows a toast and closes the screen when the peer's Buddy exists but is disabled. An unknown
     * peer (a null Buddy) leaves the screen open. Called on each resume and on refresh message 0.
     */
    final void checkRemoteAssistEnabled() {
        XmppManager mgr = XmppManager.getInstance();
        Buddy buddy = mgr.getBuddyManager().getBuddy(targetJid);
        if (buddy != null && !buddy.enabled) {
            Toast.makeText(this, R.string.remote_assist_disable, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Cancelling the timer first keeps onFinish from running after the activity is gone; the
     * receiver is then unregistered.
     */
    @Override
    protected void onDestroy() {
        logDebug("onDestroy");
        progressDialog = null;
        timeoutTimer.cancel();
        timeoutTimer = null;
        unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        XmppManager.unregisterHandler(refreshHandler);
        super.onPause();
    }

    /**
     * The enabled check runs before the handler is registered, so a peer disabled while the screen
     * was paused closes it at once.
     */
    @Override
    protected void onResume() {
        checkRemoteAssistEnabled();
        XmppManager.registerHandler(refreshHandler, 0);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tleftImage:
                finish();
                break;
            // Edits the cycle day. The field is prefilled with the current text, and only 1 to 31
            // is accepted. A valid day updates only cycleDateText and turns the data switch on;
            // nothing is sent until set is pressed.
            case R.id.rl_cycle_date:
                final AlertDialogBuilder cycleDateDialogBuilder =
                        new AlertDialogBuilder(this, ThemeHelper.resolveTheme());
                View contentView = View.inflate(this, R.layout.data_control_date_dialog, null);
                final EditText dateEdit = (EditText) contentView.findViewById(R.id.et_date);
                dateEdit.setText(cycleDateText.getText());
                cycleDateDialogBuilder.setView(contentView);
                cycleDateDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String cycleDate = dateEdit.getText().toString();
                        if (!TextUtils.isEmpty(cycleDate)) {
                            int dateInt = Integer.valueOf(cycleDate);
                            // An out-of-range number such as 0 or 32 shows the tip and clears the
                            // field, and the dialog stays open for another try.
                            if (dateInt > 0 && dateInt < 32) {
                                cycleDateText.setText(cycleDate);
                                inputDialog.dismiss();
                                dataSwitch.setChecked(true);
                            } else {
                                Toast.makeText(
                                        DataControlerActivity.this,
                                        getString(R.string.data_control_date_tip),
                                        Toast.LENGTH_SHORT).show();
                                dateEdit.setText("");
                            }
                        } else {
                            Toast.makeText(
                                    DataControlerActivity.this,
                                    getString(R.string.data_control_date_tip),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                cycleDateDialogBuilder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel dismisses the dialog and drops the reference, leaving
                                // cycleDateText unchanged.
                                inputDialog.dismiss();
                                inputDialog = null;
                            }
                        });
                inputDialog = cycleDateDialogBuilder.create();
                // Once the dialog is shown, the builder's content view is disabled. The watcher
                // re-enables it only while the text is a day from 1 to 31; for example, 15 enables
                // it, while 0 or 40 disables it.
                inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        final View view = cycleDateDialogBuilder.getContentView();
                        TextWatcher textWatcher = new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String cycleDate = dateEdit.getText().toString();
                                if (!TextUtils.isEmpty(cycleDate)) {
                                    int dateInt = Integer.valueOf(cycleDate);
                                    if (dateInt > 0 && dateInt < 32) {
                                        view.setEnabled(true);
                                    } else {
                                        view.setEnabled(false);
                                    }
                                } else {
                                    view.setEnabled(false);
                                }
                            }
                        };
                        dateEdit.addTextChangedListener(textWatcher);
                        view.setEnabled(false);
                    }
                });
                inputDialog.show();
                break;
            // Edits the total allowance in megabytes. The prefill is totalBytes divided by 1048576
            // with integer division; for example, 1610612736 bytes shows 1536. The field is left
            // blank when the total is below one megabyte.
            case R.id.rl_data_total:
                final AlertDialogBuilder totalDialogBuilder =
                        new AlertDialogBuilder(this, ThemeHelper.resolveTheme());
                View dataTotalView = View.inflate(this, R.layout.data_control_total_dialog, null);
                final EditText totalEdit = (EditText) dataTotalView.findViewById(R.id.et_total);
                long totalMega = totalBytes/(1024*1024);
                if (totalMega > 0) {
                    totalEdit.setText(String.valueOf(totalMega));
                }
                totalDialogBuilder.setView(dataTotalView);
                totalDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String totalStr = totalEdit.getText().toString();
                        if (!TextUtils.isEmpty(totalStr)) {
                            // Converts the entered megabytes to bytes, so 500 becomes 524288000.
                            // Confirming also turns on both the data switch and the excedd
                            // checkbox.
                            totalBytes = Long.valueOf(totalStr).longValue();
                            totalBytes =  totalBytes*1024*1024;
                            dataTotalText.setText(Formatter.formatFileSize(DataControlerActivity.this, totalBytes));
                            inputDialog.dismiss();
                            dataSwitch.setChecked(true);
                            exceddCheckBox.setChecked(true);
                        }
                    }
                });
                totalDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputDialog.dismiss();
                        inputDialog = null;
                    }
                });
                inputDialog = totalDialogBuilder.create();
                // The watcher enables the content view only for a positive number, so 0 or an
                // empty field keeps it disabled.
                inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        final View view = totalDialogBuilder.getContentView();
                        TextWatcher textWatcher = new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String totalStr = totalEdit.getText().toString();
                                if (TextUtils.isEmpty(totalStr)) {
                                    view.setEnabled(false);
                                } else {
                                    long totalLong = Long.valueOf(totalStr);
                                    if (totalLong <= 0) {
                                        view.setEnabled(false);
                                    } else {
                                        view.setEnabled(true);
                                    }
                                }
                            }
                        };
                        totalEdit.addTextChangedListener(textWatcher);
                        view.setEnabled(false);
                    }
                });
                inputDialog.show();
                break;
            // Builds the set payload from the current views. data_switch and excedd_switch are
            // sent as on or off, and data_cycle_date is included when the day is positive.
            // data_total is totalBytes, or an empty string when no total is displayed.
            case R.id.btn_set:
                try {
                    JSONObject data = new JSONObject();
                    if (dataSwitch.isChecked()) {
                        data.putOpt("data_switch", "on");
                    } else {
                        data.putOpt("data_switch", "off");
                    }
                    if (exceddCheckBox.isChecked()) {
                        data.putOpt("excedd_switch", "on");
                    } else {
                        data.putOpt("excedd_switch", "off");
                    }
                    // Parsing the displayed day throws when cycleDateText is empty or not numeric.
                    // The catch below then skips the whole send, including the timer restart.
                    long cycleDayLong = Integer.valueOf(cycleDateText.getText().toString());
                    if (cycleDayLong > 0) {
                        data.putOpt("data_cycle_date",
                                cycleDateText.getText().toString().trim());
                    }

                    if (!TextUtils.isEmpty(dataTotalText.getText().toString()
                            .trim())) {
                        // totalBytes is sent in bytes as a decimal string. The displayed text is
                        // only checked for emptiness.
                        data.putOpt("data_total", String.valueOf(totalBytes));
                    } else {
                        data.putOpt("data_total", "");
                    }

                    String dataStr = data.toString();
                    logDebug("data str:" + dataStr);
                    // Registers for the set reply before sending. It then replaces any running
                    // timer with a set timer, so a get timeout still pending cannot fire once the
                    // set has started.
                    registerResponseReceiver("com.zalralix.datacontrol.set.response");
                    XmppPacketSender.setDataControl(targetJid, dataStr);
                    showProgressDialog(getString(R.string.data_control_setting_msg));
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    timeoutTimer = new RequestTimeoutTimer(this, RequestTimeoutTimer.SET_REQUEST_TIMEOUT);
                    timeoutTimer.start();
                } catch (Exception e) {
                    logDebug("handleSetDataControlCmd error");
                    e.printStackTrace();
                }
                // Cleared even when building the payload failed, so an earlier set timeout no
                // longer blocks later replies.
                setTimedOut = false;
                break;
            case R.id.btn_cancle:
                finish();
                break;
        }
    }

    /**
     * Each call adds one action to the same receiver. On API 33 and above the receiver is
     * registered as not exported, so broadcasts sent by other apps are not delivered to it.
     */
    private void registerResponseReceiver(String action) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(responseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(responseReceiver, intentFilter);
        }
    }

    /**
     * Creates a new loading dialog on each call and overwrites progressDialog. The receiver and
     * the timer close whichever dialog this field holds.
     */
    private void showProgressDialog(String message) {
        logDebug("showProgressDialog()");
        progressDialog = LoadingDialogs.createLoadingDialog(this, message,
                ThemeHelper.resolveTheme(), FamilyApplication.isZalralixBrand);
        progressDialog.show();
    }

    /**
     * Logs at error level through Log.e, but only when FamilyApplication.isDebug is set.
     */
    static void logDebug(String msg) {
        if (FamilyApplication.isDebug) {
            Log.e(TAG, msg);
        }
    }
}
