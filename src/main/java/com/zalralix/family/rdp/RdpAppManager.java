package com.zalralix.family.rdp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;
import com.zalralix.family.upgrade.AppManageActivity;
import com.zalralix.family.upgrade.UpgradeHelper;

import java.util.HashMap;

public final class RdpAppManager {
    public static String specialPackageName = "com.zalralix.rdp";
    public static String defaultPackageName = "com.zalralix.rdp";
    public static String processName = defaultPackageName;

    /**
     * Both names start with the same value. The brand flag only matters if specialPackageName is
     * reassigned.
     */
    public static String getPackageName() {
        String pkgName = FamilyApplication.isZalralixBrand ? specialPackageName : defaultPackageName;
        return pkgName;
    }

    private Activity activity;

    public RdpAppManager(Activity origin) {
        activity = origin;
    }

    /**
     * True only when the package is installed with a versionCode above 0. A missing package leaves
     * verCode at 0, and the upgrade record is not consulted then. If the recorded version is not
     * newer than the installed one, the pending upgrade is cancelled. If the installed version is
     * at or below verMin, app management opens and false is returned so callers treat the app as
     * unusable.
     */
    public final boolean isInstalled() {
        String targetPkgName = getPackageName();
        int verCode = 0;
        try {
            verCode = activity.getPackageManager()
                    .getPackageInfo(targetPkgName, 0).versionCode;
            AppVersionInfo dbUpgApp = UpgradeAppProvider
                    .queryByPkgName(targetPkgName);
            UpgradeHelper.logDebug("isPkgInstalled + dbUpgApp= " + dbUpgApp);
            if (dbUpgApp != null && dbUpgApp.verCode > 0) {
                if (dbUpgApp.verCode <= verCode) {
                    // To cancel upgrade
                    UpgradeHelper.cancelUpgrade(dbUpgApp);
                } else if (dbUpgApp.verMin >= verCode) {
                    UpgradeHelper.openAppManage(activity.getApplicationContext());
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore;
        }
        return verCode > 0;
    }

    public final void openManager() {
        boolean actionOK = false;
        // 如果是定制版本，并且账户应用已安装，就跳转到账户应用的应用管理界面
        if (FamilyApplication.isZalralixBrand && FamilyApplication.getInstance().isAccountAppInstalled()) {
            try {
                Intent intent = new Intent();
                intent.setAction("com.zalralix.intent.action.UPG_APP_MANAGE");
                activity.startActivity(intent);
                actionOK = true;
            } catch (Exception err) {
                // ignore
            }
        }
        // 未安装账户应用或者跳转失败，就跳转到本应用的应用管理界面
        if (!actionOK) {
            final HashMap<String, AppVersionInfo> dbUpgMap = FamilyApplication.getInstance().getLatestVersionMap();
            String pkgName = getPackageName();
            final boolean isExists = dbUpgMap != null && dbUpgMap.containsKey(pkgName)
                    && dbUpgMap.get(pkgName) != null && dbUpgMap.get(pkgName).verCode > 0;

            // With no cached version above 0 for this package, an upgrade check starts before the
            // screen opens. The screen is opened either way.
            if (!isExists) {
                UpgradeHelper.doCheckUpgrade(activity.getApplicationContext(), true, false);
            }

            Intent it = new Intent();
            it.setClass(activity, AppManageActivity.class);
            activity.startActivity(it);
        }
    }

}
