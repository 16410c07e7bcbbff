/*
 * Static hub of the upgrade flow. It reconciles stored upgrade records with installed packages and
 * DownloadManager, builds the set of apps the upgrade screen manages, persists records through
 * UpgradeAppProvider, shows the upgrade dialog and posts follow-up tasks to the main looper.
 * doCheckUpgrade delegates to UpgradeChecker, and the dialog's confirm button leads to
 * startDownload. A finished download id goes through scheduleDownloadComplete to
 * DownloadCompleteTask and ApkCheckTask, which installs a verified file. cancelUpgrade is the
 * common exit that removes file, download and record together.
 */
package com.zalralix.family.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.cache.FileUtil;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;
import com.zalralix.family.rdp.RdpAppManager;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UpgradeHelper {

    @SuppressWarnings("unchecked")
    static HashMap refreshUpgradeRecords(HashMap appInfoMap) {
        final ArrayList<AppVersionInfo> appLi = UpgradeAppProvider.queryAll();
        final LongSparseArray downloadIdMap = new LongSparseArray();
        final HashMap appMap = new HashMap();
        for (final AppVersionInfo info : appLi) {
            // Only records with a positive download id are tracked, keyed by that id for the
            // DownloadManager lookup below.
            if (info.downloadId > 0) {
                downloadIdMap.put(info.downloadId, info);
            }
            appMap.put(info.pkgName, info);
            if (appInfoMap != null && appInfoMap.containsKey(info.pkgName)) {
                final AppInfo installedApp = (AppInfo) appInfoMap.get(info.pkgName);
                // Example: an installed version code of 30 and a record version of 30 cancel the
                // record; 29 keeps it.
                if (installedApp.verCodeCur >= info.verCode) {
                    cancelUpgrade(info);
                }
            }
        }

        final int downloadCount = downloadIdMap.size();
        if (downloadCount > 0) {
            final long[] downloadIds = new long[downloadCount];
            for (int indexPos = 0; indexPos < downloadCount; indexPos++) {
                downloadIds[indexPos] = downloadIdMap.keyAt(indexPos);
            }
            List<DownloadMetaData> downloads = DownloadHelper.getInstance(FamilyApplication.getInstance())
                    .queryDownloads(downloadIds);
            for (DownloadMetaData metaData : downloads) {
                String localFileUri = DownloadHelper.getPathFromUri(metaData.localFileUri);
                AppVersionInfo app = (AppVersionInfo) downloadIdMap.get(metaData.downloadId);
                String appPath = app.getFilePath();
                boolean hasLocal = !TextUtils.isEmpty(localFileUri);
                boolean existApp = !TextUtils.isEmpty(appPath);
                if (hasLocal || existApp) {
                    // The stored path is rewritten when only one side has a path or when the two
                    // differ ignoring case. The record thus follows what DownloadManager reports,
                    // even when it reports no path.
                    if (!(hasLocal && existApp) || !localFileUri.equalsIgnoreCase(appPath)) {
                        UpgradeAppProvider.updateFilePath(localFileUri, app.rowId, app.appType);
                    }
                }
                // Only downloads that ended, successfully or not, are acted on. A record whose
                // isPendingState() is false goes to DownloadCompleteTask. One whose isFinished()
                // is true is cancelled if its apkFilePath no longer exists.
                if (metaData.status == DownloadManager.STATUS_SUCCESSFUL || metaData.status == DownloadManager.STATUS_FAILED) {
                    logDebug("checkAllUpgradeDownloads, beanApp=" + app);
                    if (!app.isPendingState()) {
                        UpgradeHelper.scheduleDownloadComplete(metaData.downloadId, FamilyApplication.getInstance());
                    } else if (app.isFinished()) {
                        File file = new File(app.apkFilePath);
                        if (!file.exists()) {
                            cancelUpgrade(app);
                        }
                    }
                }
            }
        }
        return appMap;
    }

    /**
     * Builds the map of apps the upgrade screen manages, keyed by package: this app, the
     * RdpAppManager package, and on branded builds the service app. Each entry carries its icon
     * and name resources and the installed version from fillPackageInfo. With removeUninstall
     * true, the RdpAppManager entry is dropped when fillPackageInfo reports version code 0. The
     * other entries are always included.
     */
    static HashMap buildDefaultAppInfoMap(boolean removeUninstall) {
        final HashMap appInfoMap = new HashMap();
        final PackageManager pm = FamilyApplication.getInstance().getPackageManager();
        final String packageName = FamilyApplication.packageName;
        final AppInfo app = new AppInfo();
        app.pkgName = packageName;
        app.iconResId = R.drawable.remote_icon;
        app.appNameResId = R.string.app_name;
        fillPackageInfo(app, pm);
        appInfoMap.put(packageName, app);

        final String rdpPackageName = RdpAppManager.getPackageName();
        final AppInfo rdpApp = new AppInfo();
        rdpApp.pkgName = rdpPackageName;
        rdpApp.iconResId = R.drawable.remote_desk_logo;
        rdpApp.appNameResId = R.string.shortcut_remote_desk;
        fillPackageInfo(rdpApp, pm);
        if ((!removeUninstall) || rdpApp.verCodeCur > 0) {
            appInfoMap.put(rdpPackageName, rdpApp);
        }

        if (FamilyApplication.isZalralixBrand) {
            final String packageNameZalralixService = "com.zalralix.caredearservice";
            final AppInfo zalralixService = new AppInfo();
            zalralixService.pkgName = packageNameZalralixService;
            zalralixService.iconResId = R.drawable.zalralix_service_logo;
            zalralixService.appNameResId = R.string.zalralix_service;
            fillPackageInfo(zalralixService, pm);
            appInfoMap.put(packageNameZalralixService, zalralixService);
        }
        return appInfoMap;
    }

    @SuppressWarnings("unused")
    static List buildDefaultAppInfoList() {
        List appInfoList = new ArrayList();
        final PackageManager pm = FamilyApplication.getInstance().getPackageManager();
        final String packageName = FamilyApplication.packageName;
        final AppInfo app = new AppInfo();
        app.pkgName = packageName;
        app.iconResId = R.drawable.remote_icon;
        app.appNameResId = R.string.app_name;
        fillPackageInfo(app, pm);
        appInfoList.add(app);

        final String rdpPackageName = RdpAppManager.getPackageName();
        final AppInfo rdpApp = new AppInfo();
        rdpApp.pkgName = rdpPackageName;
        rdpApp.iconResId = R.drawable.remote_desk_logo;
        rdpApp.appNameResId = R.string.shortcut_remote_desk;
        fillPackageInfo(rdpApp, pm);
        appInfoList.add(rdpApp);

        if (FamilyApplication.isZalralixBrand) {
            final String packageNameZalralixService = "com.zalralix.caredearservice";
            final AppInfo zalralixService = new AppInfo();
            zalralixService.pkgName = packageNameZalralixService;
            zalralixService.iconResId = R.drawable.zalralix_service_logo;
            zalralixService.appNameResId = R.string.zalralix_service;
            fillPackageInfo(zalralixService, pm);
            appInfoList.add(zalralixService);
        }
        return appInfoList;
    }

    /**
     * Undoes an upgrade in three steps: it deletes the downloaded file, removes the
     * DownloadManager entry and deletes the stored record.
     */
    public static void cancelUpgrade(AppVersionInfo version) {
        if (version == null) {
            return;
        }

        FileUtil.deleteFile(version.getFilePath());
        DownloadHelper.getInstance(FamilyApplication.getInstance()).remove(version.downloadId);
        UpgradeAppProvider.deleteById(version.rowId);
    }

    /**
     * Delegates to DownloadHelper with the application context, so callers need no Context of
     * their own.
     */
    static void startDownload(AppVersionInfo version, boolean wifiOnly) {
        FamilyApplication ctx = FamilyApplication.getInstance();
        DownloadHelper downHelper = DownloadHelper.getInstance(FamilyApplication.getInstance());
        downHelper.startDownload(ctx, version, wifiOnly);
    }

    /**
     * Records the download id and the Wi-Fi choice on the bean, then writes every field through
     * fillUpgradeValues as an insert-or-update keyed by package name.
     */
    static void setDownloadId(AppVersionInfo version, long downloadId, boolean wifiOnly) {
        version.downloadId = downloadId;
        version.wifiOnly = wifiOnly;

        String pkg = version.pkgName;
        ContentValues values = new ContentValues();
        fillUpgradeValues(values, version);
        UpgradeAppProvider.addOrUpdateApp(pkg, values);
    }

    static void ignoreUpgrade(AppVersionInfo version) {
        // One week in milliseconds, 604,800,000; the upgrade is ignored until the current time
        // plus this amount.
        long WEEK_TIME = 1000L * 60L * 60L * 24L * 7L;
        String pkg = version.pkgName;
        ContentValues values = new ContentValues();
        fillUpgradeValues(values, version);
        long igonreEndTime = new Date().getTime() + WEEK_TIME;
        version.igonreEndTime = igonreEndTime;
        // The end time is put here explicitly because fillUpgradeValues does not write it.
        values.put("igonre_end_time", igonreEndTime);
        values.put("igonre_time_count", version.igonreCount++);
        UpgradeAppProvider.addOrUpdateApp(pkg, values);
    }

    /**
     * Persists the whole record as an insert-or-update keyed by its package name.
     */
    static void saveUpgradeRecord(AppVersionInfo version) {
        String pkg = version.pkgName;
        ContentValues values = new ContentValues();
        fillUpgradeValues(values, version);
        UpgradeAppProvider.addOrUpdateApp(pkg, values);
    }

    /**
     * Builds and shows the new-version dialog with a title, a scrollable description, an optional
     * release date, a version label and a Wi-Fi-only checkbox that starts checked. With
     * needsUpgradeButton, the positive button starts the download through UpgradeConfirmListener.
     * Without it, the dialog only informs and has a single confirm button and no checkbox.
     */
    static void showUpgradeDialog(Activity dialogActivity, AppVersionInfo appVersionInfo, boolean needsUpgradeButton) {
        AlertDialogBuilder mDialogBuilder = new AlertDialogBuilder(dialogActivity, ThemeHelper.resolveTheme());
        View view = View.inflate(dialogActivity, R.layout.dialog_found_newversion, null);
        // Branded builds replace the default layout, so both layouts need the view ids looked up
        // below.
        if (FamilyApplication.isZalralixBrand) {
            view = View.inflate(dialogActivity, R.layout.s_dialog_found_newversion, null);
        }
        TextView titleView = (TextView) view.findViewById(R.id.dlg_title);
        TextView despView = (TextView) view.findViewById(R.id.desp);
        TextView rlsTimeView = (TextView) view.findViewById(R.id.rls_time);
        TextView verLabelView = (TextView) view.findViewById(R.id.ver_label);
        CheckBox onlyWifiCb = (CheckBox) view.findViewById(R.id.only_wifi);

        String newVersionTitle = appVersionInfo.appName;
        if (TextUtils.isEmpty(newVersionTitle)) {
            // With no app name, the title is the new_version_title string formatted with the
            // version name.
            newVersionTitle = dialogActivity.getString(R.string.new_version_title, appVersionInfo.verName);
        }
        titleView.setText(newVersionTitle);
        final String desp = appVersionInfo.verDesp;
        despView.setText(desp);
        despView.setMovementMethod(ScrollingMovementMethod.getInstance());
        String releaseTime = appVersionInfo.verRlsTime;
        boolean hasReleaseTime = !TextUtils.isEmpty(releaseTime);
        // verRlsTime is parsed as epoch milliseconds and shown as a locale date. A non-numeric
        // value throws and hides the row, just like an empty value.
        if (hasReleaseTime) {
            try {
                rlsTimeView.setText(dialogActivity.getString(R.string.version_rls_time,
                        SimpleDateFormat.getDateInstance().format(new Date(Long.parseLong(releaseTime)))));
                rlsTimeView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                rlsTimeView.setVisibility(View.GONE);
            }
        } else {
            rlsTimeView.setVisibility(View.GONE);
        }
        verLabelView.setText(dialogActivity.getString(R.string.version_label, appVersionInfo.verName));
        onlyWifiCb.setVisibility(View.VISIBLE);
        onlyWifiCb.setChecked(true);
        mDialogBuilder.setView(view);

        if (needsUpgradeButton) {
            final DialogInterface.OnClickListener mUpgConfirmListener = new UpgradeConfirmListener(onlyWifiCb, appVersionInfo);

            // A positive current version code labels the button as an upgrade; zero or below
            // labels it as a download.
            final String button2 = appVersionInfo.verCodeCur > 0 ? dialogActivity
                    .getString(R.string.opt_upgrade) : dialogActivity.getString(R.string.opt_download);
            mDialogBuilder.setPositiveButton(button2, mUpgConfirmListener);
            mDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        } else {
            onlyWifiCb.setVisibility(View.GONE);
            mDialogBuilder.setPositiveButton(android.R.string.yes, null);
        }
        Dialog upgradeDialog = mDialogBuilder.create();
        upgradeDialog.setCancelable(true);
        upgradeDialog.setCanceledOnTouchOutside(true);
        upgradeDialog.show();
    }

    /**
     * Reports newly found upgrades; a null or empty list does nothing. If
     * AppManageActivity.isResumed is set, that activity is brought up. Otherwise
     * UpgradeDialogActivity starts with dailog_type 2 and the count in version_num, for example 3
     * for three apps. For exactly one app it gets dailog_type 1 plus that AppVersionInfo
     * serialized under version_obj_key.
     */
    static void showFoundNewVersions(final Context ctx, List upgAppLi) {
        if (upgAppLi == null || upgAppLi.size() == 0) {
            return;
        }
        if (AppManageActivity.isResumed) {
            Intent upIntent = new Intent();
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            upIntent.setClass(ctx, AppManageActivity.class);
            ctx.startActivity(upIntent);
        } else {
            int upgAppSize = upgAppLi.size();
            logDebug("showFoundNewVersions, upgAppSize=" + upgAppSize);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtra("dailog_type", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bundle.putInt("version_num", upgAppSize);
            if (upgAppSize == 1) {
                // This putExtra overwrites the type 2 value set above.
                intent.putExtra("dailog_type", 1);
                bundle.putSerializable("version_obj_key", (AppVersionInfo) upgAppLi.get(0));
            }
            intent.putExtras(bundle);
            intent.setClass(ctx, UpgradeDialogActivity.class);
            ctx.startActivity(intent);
        }
    }

    /**
     * Posts a DownloadCompleteTask to the main looper, so it can be called from any thread and the
     * task's Toast and AsyncTask still start on the main thread.
     */
    static void scheduleDownloadComplete(long completeId, Context ctx) {
        Runnable completeTask = new DownloadCompleteTask(completeId, ctx);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(completeTask);
    }

    /**
     * Shows a start toast, then runs ApkCheckTask. The Toast and AsyncTask.execute require a
     * thread with a Looper, which in practice means the main thread.
     */
    static void validateApkAsync(Context context, File apkFile, AppVersionInfo versionInfo) {
        Toast.makeText(context, R.string.start_validating_apk, Toast.LENGTH_SHORT).show();
        AsyncTask<Void, Void, Boolean> apkRunnable = new ApkCheckTask(versionInfo, apkFile, context);
        apkRunnable.execute();
    }

    /**
     * Posts AppStatusChecker to the main looper, so the check, including its content provider
     * query, runs there later rather than in the caller.
     */
    public static void checkAppUpgradeStatus(final Context context, final int currentVersionCode) {
        logDebug("checkAppUpgradeStatus");
        final Runnable mRunnable = new AppStatusChecker(context, currentVersionCode);
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(mRunnable);
    }

    public static void logDebug(String msg) {
        if (FamilyApplication.isDebug) {
            Log.e("Family_Upgrade", msg);
        }
    }

    public static void openAppManage(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, AppManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs an upgrade check when forced, when none has run yet in this process, or when
     * AppPreferences says one is due. The flag is set and the check time stored around the call.
     * Repeated calls without force then do nothing until the preferences allow a check again.
     * silent is passed on to UpgradeChecker.
     */
    public static void doCheckUpgrade(Context context, boolean force, boolean silent) {
        if (force || !FamilyApplication.upgradeChecked || AppPreferences.shouldCheckUpgrade()) {
            logDebug("doCheckUpgrade:isForce=" + force + "   isAutoUpgrade=" + silent);
            FamilyApplication.upgradeChecked = true;
            UpgradeChecker.getInstance().checkUpgrade(context.getApplicationContext(), silent);
            AppPreferences.updateUpgradeCheckTime();
        }
    }

    /**
     * Maps each persisted AppVersionInfo field to its column: apkBrand goes to app_title and
     * wifiOnly is stored as 1 or 0. The ignore end time and ignore count are not written here.
     */
    private static void fillUpgradeValues(ContentValues values, final AppVersionInfo bean) {
        values.put("app_title", bean.apkBrand);
        values.put("app_name", bean.appName);
        values.put("app_type", bean.appType);
        values.put("app_test_type", bean.appIsTest);
        values.put("pkg_name", bean.pkgName);
        values.put("ver_name", bean.verName);
        values.put("ver_code", bean.verCode);
        values.put("ver_code_min", bean.verMin);
        values.put("ver_pic", bean.verSmallPic);
        values.put("ver_large_pics", bean.verLargePics);
        values.put("ver_rls_time", bean.verRlsTime);
        values.put("ver_desp", bean.verDesp);
        values.put("full_apk_url", bean.fullApkUrl);
        values.put("full_apk_size", bean.apkSize);
        values.put("full_apk_path", bean.apkFilePath);
        values.put("full_apk_md5", bean.fullApkMd5);
        values.put("min_sdk", bean.minSdk);
        values.put("signature", bean.signature);
        values.put("diff_file_url", bean.diffFileUrl);
        values.put("diff_file_size", bean.diffFileSize);
        values.put("diff_file_path", bean.diffFilePath);
        values.put("diff_file_md5", bean.diffFileMd5);
        values.put("old_md5", bean.oldMd5);
        values.put("download_id", bean.downloadId);
        values.put("download_wifi_only", bean.wifiOnly ? 1 : 0);
        values.put("state", bean.state);
    }

    /**
     * Fills in the installed version code, version name and APK size for the package. Any failure,
     * such as the package not being installed, leaves 0, an empty name and size 0.
     * buildDefaultAppInfoMap reads that 0 as not installed.
     */
    private static void fillPackageInfo(AppInfo bean, PackageManager pm) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(bean.pkgName, 0);
            bean.verCodeCur = packageInfo.versionCode;
            bean.verNameCur = packageInfo.versionName;
            String appPath = packageInfo.applicationInfo.publicSourceDir;
            File file = new File(appPath);
            // The size is the length in bytes of the package's public APK file.
            bean.appSizeCur = file.length();
        } catch (Exception e) {
            bean.verCodeCur = 0;
            bean.verNameCur = "";
            bean.appSizeCur = 0L;
        }
    }
}
