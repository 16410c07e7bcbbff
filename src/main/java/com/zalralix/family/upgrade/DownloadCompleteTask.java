/*
 * Handles a finished DownloadManager download. It finds the upgrade record owning the download id,
 * stores where the file landed, advances the record's state and starts asynchronous MD5 validation
 * through UpgradeHelper.validateApkAsync. If the file is gone, the whole upgrade is cancelled
 * instead. UpgradeHelper.scheduleDownloadComplete posts it to the main looper, where
 * validateApkAsync can show its Toast and start its AsyncTask.
 */
package com.zalralix.family.upgrade;

import android.content.ContentValues;
import android.content.Context;

import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;

import java.io.File;

final class DownloadCompleteTask implements Runnable {
    private final Context context;
    private final long downloadId;

    DownloadCompleteTask(long id, Context ctx) {
        downloadId = id;
        context = ctx;
    }

    @Override
    public final void run() {
        AppVersionInfo dbVersionApp = UpgradeAppProvider.queryByDownloadId(downloadId);
        UpgradeHelper.logDebug("doAfterDownloadComplete + dbVersionApp= " + dbVersionApp);
        // A download id of zero or below means the record has no download, so nothing is done.
        if (dbVersionApp != null && dbVersionApp.downloadId > 0) {
            DownloadHelper downHelper = DownloadHelper.getInstance(context);
            File downloadedFile = downHelper.getDownloadedFile(downloadId, context);
            int targetAppType;
            if (downloadedFile != null && downloadedFile.exists()) {
                String newFilePath = downloadedFile.getAbsolutePath();
                UpgradeHelper.logDebug("doAfterDownloadComplete + newFilePath= " + newFilePath);
                targetAppType = dbVersionApp.appType;
                ContentValues values = new ContentValues();
                // appType 2 stores the path as the full APK with state 101; appType 1 stores it as
                // the diff file with state 1. These precede the pass and fail states that
                // ApkCheckTask writes later.
                if (targetAppType == 2) {
                    values.put("full_apk_path", newFilePath);
                    values.put("state", 101);
                } else if (targetAppType == 1) {
                    values.put("diff_file_path", newFilePath);
                    values.put("state", 1);
                }
                UpgradeAppProvider.updateById(dbVersionApp.rowId, values);
                UpgradeHelper.validateApkAsync(context, downloadedFile, dbVersionApp);
            } else {
                UpgradeHelper.cancelUpgrade(dbVersionApp);
            }
        }
    }
}
