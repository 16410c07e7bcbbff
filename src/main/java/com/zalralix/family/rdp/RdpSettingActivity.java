package com.zalralix.family.rdp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RdpSettingActivity extends BaseActivity implements View.OnClickListener {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    Context context;
    Resources resources;
    View rdpRelayItem, rdpLoggerItem;
    CheckBox rdpRelayCheckBox, rdpLoggerCheckBox;
    LinearLayout loggerSwitchLayout;
    Button uploadButton, deleteButton;
    EditText noteEdit;

    /**
     * Built while the activity initialises on the main thread, so upload results arrive on the UI
     * thread. On success (arg1 > 0) logging is stopped, the log file is deleted and logger mode is
     * turned off, and the toast shows the uploaded size. On failure (arg1 of 0) only a failure
     * toast is shown.
     */
    Handler handler = new Handler() {
        public final void handleMessage(final Message m) {
            String msg = "";
            switch (m.what) {
                case 1:
                    if (m.arg1 > 0) {
                        msg = resources.getString(R.string.rdp_logger_upload_success);
                        RdpManager.getInstance().stopRdpLogger();
                        // logFilePath is set by checkLoggerIdle before any upload can start.
                        File f = new File(RdpLogUploader.logFilePath);
                        if (f.exists()) {
                            f.delete();
                        }
                        msg += formatSize(m.arg1);
                        rdpLoggerCheckBox.setChecked(false);
                        AppPreferences.setRdpLoggerMode(false);
                        loggerSwitchLayout.setVisibility(View.GONE);
                    } else {
                        msg = resources.getString(R.string.rdp_logger_upload_fail);
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Makes sure logFilePath is built before callers use it. Returns false, with a toast, while an
     * upload is running.
     */
    private boolean checkLoggerIdle() {
        boolean idle = true;
        if (RdpLogUploader.logFilePath == null) {
            RdpLogUploader.createLogFile();
        }
        if (RdpLogUploader.uploading == true) {
            idle = false;
            Toast.makeText(this, R.string.rdp_logger_busy, Toast.LENGTH_LONG).show();
        }
        return idle;
    }

    /**
     * Flips the box from its current state. The dialog is shown only when the box is unchecked, so
     * confirming turns relay mode on.
     */
    private DialogInterface.OnClickListener relayConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            final boolean checkStatus = rdpRelayCheckBox.isChecked();
            rdpRelayCheckBox.setChecked(!checkStatus);
            AppPreferences.setRdpRelayMode(!checkStatus);
        }
    };

    /**
     * Format a byte count as B, KB or MB
     */
    static String formatSize(long len) {
        // Integer division truncates. For example, 1536 gives "1KB", 1048575 gives "1023KB" and
        // 3000000 gives "2MB".
        String size = "";
        if (len < 1024) {
            size = len + "B";
        } else if (len >= 1024 && len < 1048576) {
            size = len / 1024 + "KB";
        } else {
            size = len / 1048576 + "MB";
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tleftImage:
                finish();
                break;
            case R.id.enable_rdp_relay_item:
                if (rdpRelayCheckBox != null) {
                    if (rdpRelayCheckBox.isChecked()) {
                        rdpRelayCheckBox.setChecked(false);
                        AppPreferences.setRdpRelayMode(false);
                    } else {
                        new AlertDialogBuilder(this, ThemeHelper.resolveTheme())
                                .setMessage(R.string.rdp_mode_tips)
                                .setPositiveButton(R.string.s_confirm, relayConfirmListener)
                                .setNegativeButton(R.string.s_cancel,
                                        null).create().show();
                    }
                }
                break;
            case R.id.enable_rdp_logger_item:
                // Switching the logger off needs no confirmation. Switching it on waits for the
                // dialog.
                if (rdpLoggerCheckBox.isChecked()) {
                    rdpLoggerCheckBox.setChecked(false);
                    AppPreferences.setRdpLoggerMode(false);
                    loggerSwitchLayout.setVisibility(View.GONE);
                } else {
                    new AlertDialogBuilder(this, ThemeHelper.resolveTheme())
                            .setMessage(R.string.rdp_logger_tips)
                            .setPositiveButton(R.string.s_confirm,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            rdpLoggerCheckBox.setChecked(true);
                                            AppPreferences.setRdpLoggerMode(true);
                                            loggerSwitchLayout.setVisibility(View.VISIBLE);
                                        }
                                    })
                            .setNegativeButton(R.string.s_cancel,
                                    null).create().show();
                }
                break;
            case R.id.rdp_logger_delete:
                if (checkLoggerIdle()) {
                    // The logger is stopped first, and the file is then deleted.
                    RdpManager.getInstance().stopRdpLogger();
                    File f = new File(RdpLogUploader.logFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    Toast.makeText(this, R.string.rdp_logger_deleted, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rdp_logger_upload:
                if (checkLoggerIdle()) {
                    final File f = new File(RdpLogUploader.logFilePath);
                    if (f.exists()) {
                        long len = f.length();
                        // Captured when the dialog is shown and reused in the remote name, so the
                        // name carries the date the user saw.
                        final long date = f.lastModified();
                        String msg = resources.getString(R.string.rdp_logger_size)
                                + formatSize(len) + "\n";
                        msg += resources.getString(R.string.rdp_logger_date) + dateFormat.format(new Date(date)) + "\n";
                        msg += resources.getString(R.string.rdp_logger_prompt);
                        new AlertDialogBuilder(this, ThemeHelper.resolveTheme())
                                .setMessage(msg)
                                .setPositiveButton(R.string.s_confirm,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String userDate = dateFormat.format(new Date(date));
                                                // Remote name is
                                                // <account>_<yyyy-MM-dd-HH:mm:ss>.txt.gz, including
                                                // the colons from the date format.
                                                String ftpFileName = AppPreferences.getAccountName() + "_" + userDate
                                                        + ".txt.gz";
                                                String note = noteEdit.getText().toString();
                                                RdpLogUploader.upload(f, note, ftpFileName, handler);
                                                Toast.makeText(context, R.string.rdp_logger_wait, Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                .setNegativeButton(R.string.s_cancel,
                                        null).create().show();
                    } else {
                        Toast.makeText(this, R.string.rdp_logger_nofound, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        resources = getResources();
        // Both layouts must define every id looked up below. Apart from title_view, these views
        // are used without null checks.
        if (FamilyApplication.isZalralixBrand == false) {
            setContentView(R.layout.rdp_setting_activity);
        } else {
            setContentView(R.layout.s_rdp_setting_activity);
        }

        View titleView = findViewById(R.id.title_view);
        if (titleView != null) {
            ImageView imgLeft = (ImageView) titleView.findViewById(R.id.tleftImage);
            TextView tmiddleText = (TextView) titleView.findViewById(R.id.tmiddleText);
            tmiddleText.setText(R.string.remote_desk);
            imgLeft.setOnClickListener(this);
        }

        rdpRelayItem = findViewById(R.id.enable_rdp_relay_item);
        rdpRelayCheckBox = (CheckBox) findViewById(R.id.enable_rdp_relay_checkbox);
        rdpRelayCheckBox.setChecked(AppPreferences.isRdpRelayMode());
        rdpRelayItem.setOnClickListener(this);

        noteEdit = (EditText) findViewById(R.id.note_edt);

        rdpLoggerItem = findViewById(R.id.enable_rdp_logger_item);
        rdpLoggerCheckBox = (CheckBox) findViewById(R.id.enable_rdp_logger_checkbox);
        rdpLoggerCheckBox.setChecked(AppPreferences.isRdpLoggerMode());

        rdpLoggerItem.setOnClickListener(this);
        loggerSwitchLayout = (LinearLayout) findViewById(R.id.ll_logger_swtich);
        if (AppPreferences.isRdpLoggerMode()) {
            loggerSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            loggerSwitchLayout.setVisibility(View.GONE);
        }

        uploadButton = (Button) findViewById(R.id.rdp_logger_upload);
        deleteButton = (Button) findViewById(R.id.rdp_logger_delete);

        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
}
