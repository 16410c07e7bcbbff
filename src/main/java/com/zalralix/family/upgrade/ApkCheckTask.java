/*
 * Checks a downloaded upgrade file against the record's expected full-APK MD5 off the main thread
 * and writes the outcome into the record's state column. Then, on the main thread, it either warns
 * the user or hands the file to ApkInstaller. The AppVersionInfo, file and Context are fixed at
 * construction, so one instance serves one check. The Boolean result is the only value passed from
 * the background step to the UI step.
 */
package com.zalralix.family.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;

import java.io.File;

final class ApkCheckTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final File apkFile;
    private final AppVersionInfo info;

    ApkCheckTask(AppVersionInfo versionInfo, File file, Context ctx) {
        info = versionInfo;
        apkFile = file;
        context = ctx;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        Boolean valid = false;
        try {
            if (FamilyApplication.isDebug) {
                Log.d("Family_Upgrade", "checkAndInstallApk:checkFile ....");
            }
            valid = FileVerifier.verifyFileMd5(info.fullApkMd5, apkFile);
            ContentValues values = new ContentValues();
            // appType 1 records use state 3 for a passed check and 2 for a failed one; appType 2
            // records use 103 and 102. Any other appType leaves the values empty before the
            // update.
            if (valid) {
                if (info.appType == 1) {
                    values.put("state", 3);
                } else if (info.appType == 2) {
                    values.put("state", 103);
                }
            } else if (info.appType == 1) {
                values.put("state", 2);
            } else if (info.appType == 2) {
                values.put("state", 102);
            }
            UpgradeAppProvider.updateById(info.rowId, values);
        } catch (Throwable e1) {
            if (FamilyApplication.isDebug) {
                Log.e("Family_Upgrade", "download success, CheckFile fail", e1);
            }
            valid = false;
        }
        return valid;
    }

    @Override
    protected final void onPostExecute(Boolean fileValid) {
        if (fileValid == null || !fileValid) {
            if (FamilyApplication.isDebug) {
                Log.i("Family_Upgrade", "download success, validate not pass, cancel this install, and delete this file.");
                Log.d("Family_Upgrade", "invalid file Path=" + apkFile.getAbsolutePath());
            }
            Toast.makeText(context, R.string.apk_invalid, Toast.LENGTH_LONG).show();
        }else {
            UpgradeHelper.logDebug("checkAndInstallApk:try install");
            // Branded builds also pass the version record to the installer; other builds install
            // from the file alone.
            if (FamilyApplication.isZalralixBrand) {
                ApkInstaller.install(info, context, apkFile);
            } else {
                ApkInstaller.install(context, apkFile);
            }
        }
        super.onPostExecute(fileValid);
    }
}
