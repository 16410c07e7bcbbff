/*
 * Shows the app-upgrade list screen, which tracks each app's download and verification state and
 * offers restart, install and delete actions. initView binds the views and starts loadData.
 * loadData runs on a worker thread: it reads every upgrade record from UpgradeAppProvider,
 * collects their download ids, queries DownloadHelper for the status of those downloads, and then
 * posts message 2 so the main-thread handler rebuilds the list adapter. refreshAppData re-queries
 * only the download statuses and posts message 1. Both methods lock on the activity object before
 * they replace the shared maps and the id array. The handler is registered with UpgradeChecker
 * only between onResume and onPause.
 */
package com.zalralix.family.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralix.cache.NetworkUtil;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;
import com.zalralix.res.widget.AlertDialogBuilder;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManageActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance; whichever instance last ran onResume or onPause
     * sets it, true at the end of onResume and false at the end of onPause.
     */
    public static boolean isResumed = false;
    // 应用列表
    ListView appListView;
    /**
     * Null until initView runs; the handler replaces it with a fresh adapter each time a load
     * finishes (message 2).
     */
    AppListAdapter adapter = null;
    /**
     * Guarded by downloadLock; it stops a second registration when initView runs again from
     * onNewIntent, and it tells onDestroy whether an unregister is needed.
     */
    private boolean downloadObserverRegistered;// 下载任务观察
    /**
     * A zero-length array used only as a monitor object for the download-observer flag.
     */
    private final byte[] downloadLock = new byte[0];
    /**
     * Holds a reference to this activity, so it must be unregistered in onDestroy.
     */
    private AppDataObserver downloadObserver = new AppDataObserver(this);
    // downloadId Array
    long[] downloadIds;
    /**
     * Keyed by download id. loadData and refreshAppData replace it as a whole while holding the
     * activity lock, and loadData clears it when no record has a download id.
     */
    LongSparseArray<DownloadMetaData> downloadStatusMap = new LongSparseArray<DownloadMetaData>();

    /**
     * Rebuilt from UpgradeHelper.buildDefaultAppInfoList on every load.
     */
    List<AppInfo> upgradeInfos = new ArrayList<AppInfo>();
    /**
     * Keyed by package name; loadData replaces it with a new map on every load, and the delete and
     * restart actions remove single entries so the row changes at once.
     */
    HashMap<String, AppVersionInfo> appInfoMap = new HashMap<String, AppVersionInfo>();

    private boolean upgradeObserverRegistered;
    private final byte[] upgradeLock = new byte[0];
    private AppListObserver upgradeObserver = new AppListObserver(this);

    /**
     * Filled from the application's latest-version map on every load.
     */
    HashMap<String, AppVersionInfo> configMap = new HashMap<String, AppVersionInfo>();

    private ImageView checkingIcon;
    private TextView checkMsgView;
    private RelativeLayout updateLayout;

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity, the
     * main thread. Code 1 refreshes the rows, code 2 swaps in a new adapter, code 3 re-syncs the
     * checking indicator; any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Sent by refreshAppData after new download statuses arrive; the data changed
                    // but the adapter object is still valid.
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // After loadData the maps and lists are new objects, so a fresh adapter is
                    // built to read them instead of only notifying the old one.
                    adapter = new AppListAdapter(AppManageActivity.this);
                    appListView.setAdapter(adapter);
                    break;
                case 3:
                    logDebug("UPGRADE_EVENT");
                    // Re-reads UpgradeChecker.checking so the spinner and the check row match the
                    // checker's current state.
                    updateCheckingState();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Prints only when FamilyApplication.isDebug is set, and uses the error level even for debug
     * output.
     */
    static void logDebug(String msg) {
        if (FamilyApplication.isDebug)
            Log.e("AppManageActivity", msg);
    }

    /**
     * Starts the background load before it creates the adapter, so the first adapter can show data
     * from before the load; message 2 replaces it once the load ends. It also registers the
     * package receiver and the two content observers, each observer at most once because of its
     * flag.
     */
    private void initView() {
        TextView titleName = (TextView) findViewById(R.id.tmiddleText);
        titleName.setText(R.string.app_manage);
        titleName.setVisibility(View.VISIBLE);

        ImageView icon = (ImageView) findViewById(R.id.tleftImage);
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        appListView = (ListView) findViewById(R.id.app_list);
        loadData();
        adapter = new AppListAdapter(this);
        appListView.setAdapter(adapter);

        checkingIcon = (ImageView) findViewById(R.id.checkingIcon);
        checkMsgView = (TextView) findViewById(R.id.check_upgradation_msg);

        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A manual check from the update row; while a check runs, updateCheckingState
                // disables this row.
                UpgradeHelper.doCheckUpgrade(getApplicationContext(), true, false);
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of the three actions.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
        // A failed registration is only printed and leaves the flag false, so a later initView
        // call tries again.
        try {
            synchronized (upgradeLock) {
                if (!upgradeObserverRegistered) {
                    getContentResolver().registerContentObserver(
                            UpgradeAppProvider.appManageUri, true,
                            upgradeObserver);
                    upgradeObserverRegistered = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            synchronized (downloadLock) {
                if (!downloadObserverRegistered) {
                    getContentResolver().registerContentObserver(
                            DownloadHelper.DOWNLOADS_URI, true,
                            downloadObserver);
                    downloadObserverRegistered = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查网络后重新开始下载；移动网络下先弹框确认
     */
    static void requestDownload(final AppManageActivity activity, final AppVersionInfo info) {
        // Three cases. With no network, a notice dialog only. On a mobile network, a confirmation
        // dialog comes first. On any other connection, the download starts at once with true as
        // the second argument, while the confirmed mobile path passes false.
        if (!NetworkUtil.isNetworkAvailable(activity.getBaseContext())) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity,
                    ThemeHelper.resolveTheme());
            builder.setMessage(activity.getString(R.string.network_unavailable));
            builder.setPositiveButton(activity.getString(android.R.string.yes), null);
            builder.show();
        } else if (NetworkUtil.isMobileNetwork(activity.getBaseContext())) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity,
                    ThemeHelper.resolveTheme());
            builder.setMessage(activity.getString(R.string.download_data_confirm_dlg_msg));
            builder.setPositiveButton(activity.getString(android.R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // If the provider already has a download id for this package, the
                            // dialog starts no second download and only redraws the rows.
                            if (UpgradeAppProvider.hasDownloadId(info.pkgName)) {
                                activity.adapter.notifyDataSetChanged();
                            } else {
                                UpgradeHelper.startDownload(info, false);
                            }
                        }
                    });
            builder.setNegativeButton(activity.getString(android.R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // do nothing
                        }
                    });
            builder.create().show();
        } else {
            UpgradeHelper.startDownload(info, true);
        }
    }

    /**
     * The dialog's message is set last in the builder chain, but it still appears, because show()
     * is called after the chain ends.
     */
    static void confirmDelete(final AppManageActivity activity, final AppVersionInfo info,
            final String pkgName) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity,
                ThemeHelper.resolveTheme());
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The entry is removed and the list redrawn before the cancel call, so the
                        // row changes at once whatever cancelUpgrade does.
                        activity.appInfoMap.remove(pkgName);
                        activity.adapter.notifyDataSetChanged();
                        UpgradeHelper.cancelUpgrade(info);
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // do nothing
                            }
                        }).setMessage(activity.getString(R.string.upgradation_delete_confirm));
        builder.create().show();
    }

    static void updateDownloadProgress(final AppManageActivity activity, DownloadMetaData meta,
            final AppVersionInfo info, ProgressBar progressBar, TextView actionButton,
            TextView statusView) {
        // Progress uses long math, because downloaded * 100 overflows int for files above about 21
        // MB. For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
        // When the size is unknown (total <= 0) or the counts are out of range, the bar is left as
        // it was.
        int total = meta.totalBytes;
        int downloaded = meta.curBytes;
        if (total > 0 && downloaded >= 0 && downloaded <= total) {
            int percent = (int) (downloaded * 100L / total);
            progressBar.setVisibility(View.VISIBLE);
            // The value is capped at 100 as a guard.
            progressBar.setProgress(percent >= 100 ? 100 : percent);
        }
        logDebug("downloadMeta.status:" + meta.status);
        // Three flags drive the UI. showStatus picks status text over the progress bar, canRestart
        // wires a restart button, and succeeded sends control to the per-type verify and install
        // states.
        boolean showStatus;
        boolean succeeded;
        boolean canRestart;
        switch (meta.status) {
            // Pending and running downloads hide the status text and keep the progress bar.
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                statusView.setText(R.string.upgradation_in_downloading);
                showStatus = false;
                succeeded = false;
                canRestart = false;
                break;
            case DownloadManager.STATUS_PAUSED:
                switch (meta.reason) {
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        statusView.setText(R.string.upgradation_download_paused_retry);
                        showStatus = true;
                        succeeded = false;
                        canRestart = false;
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        // While waiting for a network, a wifi-only download shows the wifi message
                        // rather than the general network message.
                        if (info.wifiOnly) {
                            statusView.setText(R.string.upgradation_download_paused_wifi);
                        } else {
                            statusView.setText(R.string.upgradation_download_paused_network);
                        }
                        showStatus = true;
                        succeeded = false;
                        canRestart = false;
                        break;
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        statusView.setText(R.string.upgradation_download_paused_wifi);
                        showStatus = true;
                        succeeded = false;
                        canRestart = false;
                        break;
                    // An unrecognised pause reason is the only paused case that offers a restart.
                    default:
                        statusView.setText(R.string.upgradation_download_paused_unknown);
                        showStatus = true;
                        succeeded = false;
                        canRestart = true;
                        break;
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // Success counts only when the byte counts match exactly. For example, 990 of 1000
                // bytes reported as successful has no break, so it falls through to the failure
                // case and offers a restart.
                if (downloaded == total) {
                    statusView.setText(R.string.upgradation_download_success);
                    showStatus = false;
                    succeeded = true;
                    canRestart = false;
                    break;
                }
                logDebug("refreshDownloadUI:SUCCESSFUL, downloadId=" + meta.downloadId);
                // 大小不一致按失败处理
            case DownloadManager.STATUS_FAILED:
                statusView.setText(R.string.upgradation_download_failure);
                showStatus = false;
                succeeded = false;
                canRestart = true;
                break;
            // An unknown status sets all three flags false, so the button is left as it was.
            default:
                showStatus = false;
                succeeded = false;
                canRestart = false;
                break;
        }
        // The restart click removes the row, redraws the list, cancels the old upgrade, and then
        // goes through requestDownload, which checks the network again.
        if (canRestart) {
            actionButton.setText(R.string.opt_restart_download);
            actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
            actionButton.setEnabled(true);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.appInfoMap.remove(info.pkgName);
                    activity.adapter.notifyDataSetChanged();
                    UpgradeHelper.cancelUpgrade(info);
                    requestDownload(activity, info);
                }
            });
        } else if (succeeded) {
            // 2: 全量更新, 1: 差分更新
            if (info.appType == 2) {
                // Full-package states: 100 unknown (red, disabled), 101 verifying, 102 verify
                // failed (restart), 103 verified (install), 104 installing. Any other state leaves
                // the button untouched and showStatus false.
                switch (info.state) {
                    case 100:
                        actionButton.setText(R.string.status_unknown);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_red);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_status_unknown);
                        showStatus = true;
                        break;
                    case 101:
                        actionButton.setText(R.string.status_verifying);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_full_verifying);
                        showStatus = true;
                        break;
                    case 102:
                        actionButton.setText(R.string.opt_restart_download);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.appInfoMap.remove(info.pkgName);
                                activity.adapter.notifyDataSetChanged();
                                UpgradeHelper.cancelUpgrade(info);
                                requestDownload(activity, info);
                            }
                        });
                        statusView.setText(R.string.msg_full_verify_failed);
                        showStatus = true;
                        break;
                    case 103:
                        actionButton.setText(R.string.opt_install);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The install click does nothing if the apk path is empty or the
                                // file no longer exists. A system app uses the install overload
                                // that also takes the version info.
                                if (!TextUtils.isEmpty(info.apkFilePath)) {
                                    File file = new File(info.apkFilePath);
                                    if (file.exists()) {
                                        if (FamilyApplication.isSystemApp)
                                            ApkInstaller.install(info,
                                                    activity.getApplicationContext(), file);
                                        else
                                            ApkInstaller.install(activity.getApplicationContext(),
                                                    file);
                                    }
                                }
                            }
                        });
                        statusView.setText(R.string.msg_full_verify_success);
                        showStatus = true;
                        break;
                    case 104:
                        actionButton.setText(R.string.status_installing);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_installing);
                        showStatus = true;
                        break;
                    default:
                        break;
                }
            } else if (info.appType == 1) {
                // Diff-package states: 1 verifying, 2 verify failed (restart), 3 verified, 4
                // merging, 5 merge failed, 6 merged (install), 7 installing, and 100 unknown. Any
                // other state leaves the button untouched.
                switch (info.state) {
                    case 1:
                        actionButton.setText(R.string.status_verifying);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_diff_verifying);
                        showStatus = true;
                        break;
                    case 2:
                        actionButton.setText(R.string.opt_restart_download);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.appInfoMap.remove(info.pkgName);
                                activity.adapter.notifyDataSetChanged();
                                UpgradeHelper.cancelUpgrade(info);
                                requestDownload(activity, info);
                            }
                        });
                        statusView.setText(R.string.msg_diff_verify_failed);
                        showStatus = true;
                        break;
                    case 3:
                        actionButton.setText(R.string.status_verify_success);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_diff_verify_success);
                        showStatus = true;
                        break;
                    case 4:
                        actionButton.setText(R.string.status_diff_merging);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_diff_merging);
                        showStatus = true;
                        break;
                    case 5:
                        actionButton.setText(R.string.opt_download_full);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_diff_merge_failed);
                        showStatus = true;
                        break;
                    case 6:
                        actionButton.setText(R.string.opt_install);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(info.apkFilePath)) {
                                    File file = new File(info.apkFilePath);
                                    if (file.exists()) {
                                        if (FamilyApplication.isSystemApp)
                                            ApkInstaller.install(info,
                                                    activity.getApplicationContext(), file);
                                        else
                                            ApkInstaller.install(activity.getApplicationContext(),
                                                    file);
                                    }
                                }
                            }
                        });
                        statusView.setText(R.string.msg_diff_merge_success);
                        showStatus = true;
                        break;
                    case 7:
                        actionButton.setText(R.string.status_diff_merging);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_green);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_installing);
                        showStatus = true;
                        break;
                    case 100:
                        actionButton.setText(R.string.status_unknown);
                        actionButton.setBackgroundResource(R.drawable.cd1_btn_bg_red);
                        actionButton.setEnabled(false);
                        statusView.setText(R.string.msg_status_unknown);
                        showStatus = true;
                        break;
                    default:
                        break;
                }
            }
        }
        // With showStatus the text replaces the progress bar. Without it only the text is hidden,
        // and the bar keeps whatever visibility it already had, so it shows only if the progress
        // block above made it visible now or earlier.
        if (showStatus) {
            statusView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    static void uninstallApp(AppManageActivity activity, String packageName) {
        // The package is looked up first; if it is not installed, the method logs and returns
        // without opening the system uninstall screen.
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logDebug("Couldn't find package " + packageName + " to uninstall.");
            return;
        }
        Uri uri = Uri.fromParts("package", packageInfo.packageName, null);
        // The ACTION_DELETE intent with a package: URI asks the system to uninstall that package;
        // request code 0.
        activity.startActivityForResult(new Intent("android.intent.action.DELETE", uri), 0);
    }

    final void loadData() {
        // The query runs off the main thread. It holds the activity lock so that refreshAppData
        // cannot swap downloadStatusMap or read downloadIds while they are being rebuilt.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (AppManageActivity.this) {
                    ArrayList<AppVersionInfo> tmpList = UpgradeAppProvider.queryAll();
                    AppManageActivity.this.appInfoMap = new HashMap();
                    // 查询下载id信息
                    List<Long> rows = new ArrayList<Long>();
                    for (AppVersionInfo info : tmpList) {
                        long downloadId = info.downloadId;
                        // A download id of zero or less means no download, so it is left out of
                        // the status query.
                        if (downloadId > 0) {
                            rows.add(downloadId);
                        }
                        AppManageActivity.this.appInfoMap.put(info.pkgName, info);
                    }

                    int size = rows.size();
                    if (size > 0) {
                        // The ids are copied into a primitive array because queryDownloadMap takes
                        // a long array.
                        downloadIds = new long[size];
                        for (int i = 0; i < size; i++) {
                            downloadIds[i] = rows.get(i);
                        }
                        downloadStatusMap = DownloadHelper.getInstance(
                                FamilyApplication.getInstance()).queryDownloadMap(
                                downloadIds);
                    } else {
                        // A null id array makes refreshAppData skip its query until a later load
                        // finds ids.
                        downloadIds = null;
                        downloadStatusMap.clear();
                    }

                    upgradeInfos = UpgradeHelper.buildDefaultAppInfoList();
                    configMap = FamilyApplication.getInstance().getLatestVersionMap();
                    // The UI update is posted to the main-thread handler, because this code runs
                    // on the worker thread.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    final void updateCheckingState() {
        // While a check is running, the update row is disabled so no second check can start, and a
        // spinning icon with a message is shown. Otherwise both are enabled again and the icon's
        // animation is cleared before it is hidden.
        if (UpgradeChecker.checking.get()) {
            updateLayout.setEnabled(false);
            checkMsgView.setEnabled(false);
            checkMsgView.setVisibility(View.VISIBLE);
            checkMsgView.setText(R.string.checking_new_version);
            checkingIcon.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.assist_progress_animation);
            checkingIcon.startAnimation(anim);

        } else {
            updateLayout.setEnabled(true);
            checkMsgView.setEnabled(true);
            checkMsgView.setVisibility(View.GONE);
            checkingIcon.clearAnimation();
            checkingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 应用程序包变化接收
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any package added, removed or replaced starts an AppLoadTask. The adapter is
            // notified right away, without waiting for the task.
            AppLoadTask task = new AppLoadTask(AppManageActivity.this);
            task.execute();
            adapter.notifyDataSetChanged();
        }

    };

    final void confirmExit() {

        // With a forced upgrade pending, leaving needs confirmation. Confirming sends message 5 to
        // the application's handler instead of calling finish; cancelling keeps the screen open.
        if (FamilyApplication.forceUpgrade) {// 强制更新
            AlertDialogBuilder ab = new AlertDialogBuilder(AppManageActivity.this,
                    ThemeHelper.resolveTheme());
            ab.setPositiveButton(R.string.quit_button,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int which) {
                            FamilyApplication.getInstance().handler
                                    .sendEmptyMessage(5);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    // do nothing
                                }
                            }).setMessage(getString(R.string.force_upg_exit_msg));
            ab.create().show();
        } else {
            // Without a forced upgrade, the screen closes at once.
            AppManageActivity.this.finish();
        }

    }

    static void refreshAppData(AppManageActivity activity) {
        // Uses the same activity lock as loadData. It does nothing until a load has found at least
        // one download id. It posts message 1 instead of touching the adapter, so it can be called
        // from any thread.
        synchronized (activity) {
            if (activity.downloadIds != null && activity.downloadIds.length > 0) {
                activity.downloadStatusMap = DownloadHelper.getInstance(
                        FamilyApplication.getInstance()).queryDownloadMap(
                        activity.downloadIds);
                activity.handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back always goes through the same exit check as the title icon.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the analytics event tag depend on whether the app runs as a system app;
        // initView must come after setContentView because it looks up views in that layout.
        if (FamilyApplication.isSystemApp){
            setContentView(R.layout.s_app_manage_activity);
            UmsAgent.onEvent(this, "pp_am");
        }else{
            setContentView(R.layout.app_manage_activity);
            UmsAgent.onEvent(this, "cp_am");
        }

        initView();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in initView.
        unregisterReceiver(packageReceiver);
        try {
            synchronized (downloadLock) {
                if (downloadObserverRegistered) {
                    getContentResolver().unregisterContentObserver(
                            downloadObserver);
                    // The observer and its invalidate call run only while the flag is set, and the
                    // flag is cleared under the same lock, so a second onDestroy path cannot
                    // unregister twice.
                    adapter.notifyDataSetInvalidated();
                    downloadObserverRegistered = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            synchronized (upgradeLock) {
                if (upgradeObserverRegistered) {
                    getContentResolver().unregisterContentObserver(
                            upgradeObserver);
                    upgradeObserverRegistered = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base class is destroyed last, after all listeners are removed.
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs the full setup again: a new load starts and listeners are registered again, though
        // each content observer's flag stops it being added twice.
        initView();
        super.onNewIntent(intent);
    }
    @Override
    public void onPause() {
        // Unregistering first means no check-state message arrives while the screen is paused;
        // isResumed is cleared after the base call.
        UpgradeChecker.unregisterHandler(handler);
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        // Syncs the indicator before registering the handler, because a check may have started or
        // ended while the screen was paused and no message was received.
        updateCheckingState();
        UpgradeChecker.registerHandler(handler);
        super.onResume();
        isResumed = true;
    }
}
