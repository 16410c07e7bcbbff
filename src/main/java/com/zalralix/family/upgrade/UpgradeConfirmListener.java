/*
 * Positive-button handler for the upgrade dialog that starts downloading the given version. It
 * reads the Wi-Fi-only checkbox at click time, so the user's last choice is used.
 */
package com.zalralix.family.upgrade;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zalralix.family.assistant.provider.AppVersionInfo;

final class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    private final CheckBox checkBox;
    private final AppVersionInfo info;

    UpgradeConfirmListener(CheckBox onlyWifiCb, AppVersionInfo appInfo ) {
        this.checkBox = onlyWifiCb;
        this.info = appInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean onlyWifi = checkBox.isChecked();
        UpgradeHelper.startDownload(info, onlyWifi);
    }
}
