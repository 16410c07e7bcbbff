package com.zalralix.family.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;

import java.io.File;

public final class ApkInstaller {

    /**
     * 系统应用：先标记为安装中，再交给安装程序
     */
    public static void install(AppVersionInfo info, Context context, File apkFile) {
        UpgradeHelper.logDebug("install, rowId=" + info.rowId + ", file=" + apkFile);
        ContentValues values = new ContentValues();
        values.put("state", 104);
        UpgradeAppProvider.updateById(info.rowId, values);
        install(context, apkFile);
    }

    /**
     * 打开系统安装程序安装apk
     */
    public static void install(Context context, File apkFile) {
        UpgradeHelper.logDebug("install, file=" + apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
