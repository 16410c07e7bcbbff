/*
 * Builds the settings screen from one of two layouts, chosen by brand, and wires each row either
 * to another settings activity or to a checkbox whose change listener saves the choice. A row
 * click goes through onClick, which flips that row's checkbox and so fires the checkbox's
 * listener. Toggling "share images on Wi-Fi only" starts a thread that counts pending downloads
 * and posts message 1 to messageHandler, which may offer a re-download; message 2 closes the
 * progress dialog once that re-download thread ends. progressDialog is shared by these steps and
 * holds at most one dialog. onResume refreshes the security checkbox from the lock-pattern
 * preferences.
 */
package com.zalralix.family.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.config.ConfigInfo;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.DownloadMonitor;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.assistant.AssistRecordsActivity;
import com.zalralix.family.assistant.AssistSettingActivity;
import com.zalralix.family.assistant.SoundSettingActivity;
import com.zalralix.family.assistant.map.OfflineMapSettings;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.rdp.RdpAppManager;
import com.zalralix.family.rdp.RdpSettingActivity;
import com.zalralix.family.widget.CdDialogs;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.util.List;

/**
 * Main entry for application settings, where the user can change app preferences.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
    private String logTag = SettingActivity.class.getSimpleName();
    /**
     * Together with FamilyApplication.isDebug, this gates the debug log written when the exit row
     * is clicked.
     */
    private boolean showExitLog = true;
    private CheckBox securityCheckBox;
    private RelativeLayout securityItem;
    private View offlineMapEntry;
    private RelativeLayout mapWifiItem;
    private RelativeLayout shareImgWifiItem;
    private RelativeLayout showLocationItem;
    private RelativeLayout assistRecordItem;
    private View assistSettingItem;
    private RelativeLayout rdpItem;
    private RelativeLayout aboutItem;
    private RelativeLayout exitItem;
    private RelativeLayout soundSettingItem;
    private CheckBox shareImgWifiOnlyCheckBox;
    private CheckBox upgradeMapWifiOnlyCheckBox;
    private CheckBox showLocationCheckBox;

    private RelativeLayout notificationSoundItem;
    private CheckBox notifySoundCheckBox;

    private ImageView backButton;

    /**
     * This is the screen's single loading dialog. showProgressDialog sets it and messageHandler
     * clears it, both on the UI thread.
     */
    Dialog progressDialog = null;

    /** Replaces any current progress dialog by a new one showing the given text. */
    final void showProgressDialog(String text) {
        // The old dialog is dismissed first, so a replaced dialog never stays on screen with no
        // reference left to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = LoadingDialogs.createLoadingDialog(this, text,
                ThemeHelper.resolveTheme(), FamilyApplication.isZalralixBrand);
        progressDialog.show();
    }

    /** UI message handler. */
    Handler messageHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            /*
             * change network type to "wifi only" or "net enable" message,
             * indicating how many background tasks are pending and will need
             * re-try download.
             */
            case 1:
                // Message 1 follows the pending-download count, so the "changing" dialog shown by
                // the checkbox listener is closed first.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                // arg1 holds the pending-download count. A count of 0 means no prompt, and 0 is
                // also sent when the query fails or returns nothing. The isFinishing check keeps a
                // dialog from being shown by an activity that is going away.
                if (msg.arg1 > 0 && !isFinishing()) {
                    // obj is the boxed new checkbox state; its string form, "true" or "false", is
                    // parsed back here.
                    final boolean enabled = Boolean.valueOf(msg.obj.toString());
                    new AlertDialogBuilder(
                            SettingActivity.this,
                            ThemeHelper.resolveTheme())
                            .setMessage(
                                    getString(R.string.msg_redownload_dlg,
                                            msg.arg1))
                            .setPositiveButton(R.string.s_confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(
                                                DialogInterface dlg, int which) {
                                            // The loading dialog is replaced with the
                                            // re-downloading one for as long as the worker thread
                                            // runs.
                                            showProgressDialog(getString(R.string.msg_redownloading));
                                            new Thread() {
                                                @Override
                                                public final void run() {
                                                    try {
                                                        // Runs off the UI thread and passes the same
                                                        // Wi-Fi-only flag that the pending downloads were
                                                        // counted against.
                                                        DownloadMonitor
                                                                .getInstance()
                                                                .reDownloadPhotos(
                                                                        enabled);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        // Sent from finally, so the progress dialog closes
                                                        // even when the re-download throws.
                                                        messageHandler
                                                                .sendEmptyMessage(2);
                                                    }
                                                }
                                            }.start();
                                            dlg.dismiss();
                                        }
                                    }).setNegativeButton(R.string.s_cancel, null).create().show();
                }
                break;
            // restore UI(close progress dialog).
            case 2:
                // Message 2 comes only from the re-download thread; it closes that dialog and
                // drops the reference.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tleftImage:
            finish();
            break;
        case R.id.offline_map:
            // Without network, the offline map screen is not opened and a toast explains why.
            if (FamilyApplication.getInstance().networkAvailable) {
                startActivity(new Intent(SettingActivity.this,
                        OfflineMapSettings.class));
            } else {
                Toast.makeText(
                        FamilyApplication.getInstance()
                                .getApplicationContext(),
                        R.string.no_network_toast, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.rl_map_wifi:
            // The checkbox is flipped instead of the preference being set directly, so its change
            // listener saves the value and row clicks and checkbox clicks follow one path.
            if (upgradeMapWifiOnlyCheckBox.isChecked()) {
                upgradeMapWifiOnlyCheckBox.setChecked(false);
            } else {
                upgradeMapWifiOnlyCheckBox.setChecked(true);
            }
            break;
        case R.id.rl_share_img_wifi:
            if (shareImgWifiOnlyCheckBox.isChecked()) {
                shareImgWifiOnlyCheckBox.setChecked(false);
            } else {
                shareImgWifiOnlyCheckBox.setChecked(true);
            }
            break;
        case R.id.rl_show_location:
            // Same pattern as the rows above: the listener attached in onCreate saves the flipped
            // value and updates the label.
            showLocationCheckBox.setChecked(!showLocationCheckBox.isChecked());
            break;

        case R.id.rl_notification_sound_id:
            if (notifySoundCheckBox.isChecked()) {
                notifySoundCheckBox.setChecked(false);
            } else {
                notifySoundCheckBox.setChecked(true);
            }
            break;

        case R.id.assist_setting_item:
            startActivity(new Intent(SettingActivity.this,
                    AssistSettingActivity.class));
            break;
        case R.id.assist_record_item:
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), AssistRecordsActivity.class);
            startActivity(intent);
            break;
        case R.id.rl_sound_setting:
            startActivity(new Intent(SettingActivity.this,
                    SoundSettingActivity.class));
            break;
        case R.id.rl_rdp:
            startActivity(new Intent(SettingActivity.this,
                    RdpSettingActivity.class));
            break;
        case R.id.rl_about:
            startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            break;
        case R.id.rl_exit:
            // The log is written only when both flags are on; CdDialogs then shows the exit
            // dialog.
            if (showExitLog && FamilyApplication.isDebug) {
                Log.d(logTag, "exit the application.");
            }
            CdDialogs.showExitDialog(SettingActivity.this);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts must define every id looked up below, because the views found are used
        // without null checks.
        if (!FamilyApplication.isZalralixBrand) {
            setContentView(R.layout.setting_activity);
        } else {
            setContentView(R.layout.s_setting_activity);
        }

        securityItem = (RelativeLayout) findViewById(R.id.set_security);
        mapWifiItem = (RelativeLayout) findViewById(R.id.rl_map_wifi);
        shareImgWifiItem = (RelativeLayout) findViewById(R.id.rl_share_img_wifi);
        showLocationItem = (RelativeLayout) findViewById(R.id.rl_show_location);
        assistRecordItem = (RelativeLayout) findViewById(R.id.assist_record_item);
        assistSettingItem = findViewById(R.id.assist_setting_item);
        soundSettingItem = (RelativeLayout) findViewById(R.id.rl_sound_setting);
        rdpItem = (RelativeLayout) findViewById(R.id.rl_rdp);
        aboutItem = (RelativeLayout) findViewById(R.id.rl_about);
        exitItem = (RelativeLayout) findViewById(R.id.rl_exit);
        securityCheckBox = (CheckBox) findViewById(R.id.set_security_checkbox);

        notificationSoundItem = (RelativeLayout) findViewById(R.id.rl_notification_sound_id);
        notifySoundCheckBox = (CheckBox) findViewById(R.id.toggle_notifiy_sound_checkbox_id);

        offlineMapEntry = findViewById(R.id.offline_map);
        backButton = (ImageView) findViewById(R.id.tleftImage);

        // The shared title bar's right image is hidden here, and its left image serves as the back
        // button.
        findViewById(R.id.trightImage).setVisibility(View.GONE);
        TextView titleText = (TextView) findViewById(R.id.tmiddleText);
        titleText.setText(R.string.setting_entry);
        // The assist settings row and its divider are hidden when isZalralixBrand is false.
        if (!FamilyApplication.isZalralixBrand) {
            assistSettingItem.setVisibility(View.GONE);
            findViewById(R.id.assist_setting_item_divider).setVisibility(
                    View.GONE);
        }
        // The rdp row and its divider are made visible only when RdpAppManager reports the app as
        // installed.
        if (new RdpAppManager(this).isInstalled()) {
            rdpItem.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_rdp_divider).setVisibility(View.VISIBLE);
        }

        shareImgWifiOnlyCheckBox = (CheckBox) findViewById(R.id.share_img_wifi_only_checkbox);
        // The saved value is applied before the listener is attached, so restoring it neither
        // saves it again nor starts the pending-download check.
        shareImgWifiOnlyCheckBox.setChecked(AppPreferences
                .isSharePhotoOnlyWifi());
        shareImgWifiOnlyCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView,
                            final boolean enabled) {
                        if (enabled) {
                            // ConfigInfo.shareImgWifiOnly is updated first, so in-process readers
                            // see the new value, and it is then persisted.
                            ConfigInfo.shareImgWifiOnly = true;
                        } else {
                            ConfigInfo.shareImgWifiOnly = false;
                        }
                        // store to preference
                        AppPreferences
                                .setSharePhotoOnlyWifi(ConfigInfo.shareImgWifiOnly);
                        // This dialog stays up until message 1 arrives, at least one second later.
                        showProgressDialog(getString(R.string.net_condition_changing));
                        new Thread() {
                            @Override
                            public final void run() {
                                // The message is built before the query and sent from finally, so
                                // the "changing" dialog closes even if counting fails; it is sent
                                // with a 1000 ms delay.
                                Message msg = messageHandler
                                        .obtainMessage(1);
                                // enabled is final so the thread can read it; it travels in obj to
                                // the confirm button's re-download call.
                                msg.obj = enabled;
                                msg.arg1 = 0;
                                try {
                                    // check out how many pending download
                                    // background tasks exits
                                    List<?> retryDownloads = CommunicationRecords
                                            .getPendingNetworkDownloads(enabled);
                                    // A null list, an empty list or an exception leaves arg1 at 0.
                                    // For example, 3 pending items give arg1 = 3, and the prompt
                                    // names 3.
                                    if (retryDownloads != null
                                            && retryDownloads.size() > 0) {
                                        msg.arg1 = retryDownloads.size();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Adjust will be made after last image
                                    // download pending request.
                                    messageHandler.sendMessageDelayed(msg, 1000);
                                }
                            }
                        }.start();
                    }
                });
        upgradeMapWifiOnlyCheckBox = (CheckBox) findViewById(R.id.upgrade_offline_map_wifi_only_checkbox);
        // The initial state comes from the in-memory ConfigInfo value, not from a preference read.
        upgradeMapWifiOnlyCheckBox.setChecked(ConfigInfo.upgradeMapWifiOnly);
        upgradeMapWifiOnlyCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            ConfigInfo.upgradeMapWifiOnly = true;
                        } else {
                            ConfigInfo.upgradeMapWifiOnly = false;
                        }
                        // The value is stored in the "service_framework_cfg" file under
                        // "upgrade_map_wifi_only". apply() writes asynchronously, so the UI thread
                        // is not blocked.
                        SharedPreferences sharedPreferences = getApplicationContext()
                                .getSharedPreferences(
                                        "service_framework_cfg",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences
                                .edit();
                        editor.putBoolean(
                                "upgrade_map_wifi_only",
                                ConfigInfo.upgradeMapWifiOnly);
                        editor.apply();
                    }
                });
        final TextView textView = (TextView) findViewById(R.id.share_location_textview);
        showLocationCheckBox = (CheckBox) findViewById(R.id.show_location_checkbox);
        // The label is set from the saved value now and kept in step by the listener below, which
        // is attached only after the initial setChecked.
        final boolean showLocation = AppPreferences.isPublicLocation();
        showLocationCheckBox.setChecked(showLocation);
        if(showLocation){
            textView.setText(R.string.show_location);
        }else{
            textView.setText(R.string.hide_location);
        }
        notificationSoundItem.setOnClickListener(this);
        notifySoundCheckBox.setChecked(AppPreferences.isNotifySoundOn());
        // Each change is saved straight through AppPreferences, with no progress dialog or worker
        // thread.
        notifySoundCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setNotifySoundOn(isChecked);
            }

        });

        showLocationCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPreferences.setPublicLocation(isChecked);
                        if(isChecked){
                            textView.setText(R.string.show_location);
                        }else{
                            textView.setText(R.string.hide_location);
                        }
                    }
                });

        // Rows and checkboxes all route clicks to onClick; an id with no case there does nothing.
        securityCheckBox.setOnClickListener(this);

        securityItem.setOnClickListener(this);
        mapWifiItem.setOnClickListener(this);
        shareImgWifiItem.setOnClickListener(this);
        showLocationItem.setOnClickListener(this);
        assistRecordItem.setOnClickListener(this);
        assistSettingItem.setOnClickListener(this);
        soundSettingItem.setOnClickListener(this);
        rdpItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);

        offlineMapEntry.setOnClickListener(this);
        backButton.setOnClickListener(this);
         notifySoundCheckBox.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Context appContext = FamilyApplication.getInstance()
                .getApplicationContext();
        SharedPreferences lockPrefs = appContext.getSharedPreferences(
                "com.zalralix.family.lockpattern", MODE_PRIVATE);

        // This is read on every resume, so the checkbox reflects changes made while another screen
        // was on top. It is checked when a non-empty password string is stored, and unchecked when
        // that string is missing or empty.
        if (!TextUtils.isEmpty(lockPrefs.getString("password", ""))) {
            securityCheckBox.setChecked(true);
        } else {
            securityCheckBox.setChecked(false);
        }
    }


}
