/*
 * Decides whether the running build must upgrade. It tries a shared upgrade content provider first
 * and falls back to the app's own stored upgrade record. UpgradeHelper.checkAppUpgradeStatus posts
 * it to the main looper. Results go out as an activity launch, a message to the application
 * handler, and the static FamilyApplication.forceUpgrade flag.
 */
package com.zalralix.family.upgrade;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;

final class AppStatusChecker implements Runnable {
    private final Context context;
    /**
     * Version code of the running build, compared against the minimum and target version codes.
     */
    private final int currentVersionCode;

    AppStatusChecker(Context context, int versionCode) {
        this.context = context;
        this.currentVersionCode = versionCode;
    }

    @Override
    public final void run() {
        boolean isAccountEnable = false;
        final String packageName = FamilyApplication.packageName;
        if (FamilyApplication.isZalralixBrand) {
            if (FamilyApplication.getInstance().isAccountAppInstalled()) {
                // Only branded builds with the account app installed consult the remote provider;
                // every other build goes straight to the local record.
                Uri appSvrInfo = Uri.parse("content://com.zalralix.upgrade.apps/appSrvInfo");
                try {
                    ContentResolver cr = context.getContentResolver();
                    Cursor cursor = null;
                    int upgMinVerCode = 0;
                    // Query failures are swallowed here and leave upgMinVerCode at 0, so the
                    // remote path still counts as enabled and the local check is skipped.
                    try {
                        String[] projection = new String[] { "ver_code_min" };
                        cursor = cr.query(appSvrInfo, projection,
                                "pkg_name=?", new String[] { String.valueOf(packageName) },
                                null);
                        if (cursor != null && cursor.moveToFirst()) {
                            upgMinVerCode = cursor.getInt(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UpgradeHelper.logDebug("checkAppUpgradeStatus + exception query " + e.getMessage());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    UpgradeHelper.logDebug("checkAppUpgradeStatus + upgMinVerCode= " + upgMinVerCode);
                    // Example: a provider minimum of 120 and a current build of 115 launch the
                    // detailed upgrade screen for this package; equal values do not.
                    if (upgMinVerCode > currentVersionCode) {
                        Intent intent = new Intent();
                        intent.setAction("com.zalralix.intent.action.UPG_APP_DETAILED");
                        intent.putExtra("bundle_pkg_key", packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        FamilyApplication.getInstance().handler.sendEmptyMessage(5);
                    }
                    isAccountEnable = true;
                } catch (Exception e) {
                    // On failure the local upgrade record is checked instead
                }
            }
        }
        UpgradeHelper.logDebug("checkAppUpgradeStatus + isAccountEnable= " + isAccountEnable);
        // forceUpgrade is cleared first, so it ends up true only when this local check finds a
        // forced upgrade.
        if (!isAccountEnable) {
            FamilyApplication.forceUpgrade = false;
            final AppVersionInfo dbUpgApp = UpgradeAppProvider.queryByPkgName(packageName);
            UpgradeHelper.logDebug("checkAppUpgradeStatus + dbUpgApp= " + dbUpgApp);
            if (dbUpgApp != null && dbUpgApp.verCode > 0) {
                final int upgAppVerCode = dbUpgApp.verCode;
                final int upgAppVerCodeMin = dbUpgApp.verMin;
                // A record whose target version is already installed is deleted with its file and
                // download. Otherwise, with target 20 and minimum 18, a current build of 18 forces
                // the upgrade and opens the app manager, while 19 does not.
                if (currentVersionCode >= upgAppVerCode) {
                    UpgradeHelper.cancelUpgrade(dbUpgApp);
                } else if (upgAppVerCodeMin >= currentVersionCode) {
                    FamilyApplication.forceUpgrade = true;
                    UpgradeHelper.openAppManage(context);
                }
            }
        }
    }
}
