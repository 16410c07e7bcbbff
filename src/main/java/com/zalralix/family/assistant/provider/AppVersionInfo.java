/*
 * Holds one app update record: the package the server offers, the installed version, ignore
 * bookkeeping and local download progress. appType picks between the diff package and the full
 * package. getDownloadUrl turns a type of 0 into 1 or 2 and stores it, so getFilePath and
 * getFileSize follow that choice only after it has been called. state drives isPendingState and
 * isFinished, and resetDownloadState puts state, paths and download id back to their start values.
 */
package com.zalralix.family.assistant.provider;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 应用升级信息
 */
public final class AppVersionInfo implements Serializable {

    public long rowId = 0;// ROW _ID
    public String appKey = "";// APP KEY
    public String verTitle = "";
    public String appName = "";

    /**
     * getDownloadUrl rewrites 0 to 1 or 2, so the stored value can change once a URL has been
     * requested.
     */
    public int appType = 0; // 升级类型<br/>0：默认，1：差分升级，2：全量升级
    public int appIsTest = 0; // app是不是测试版

    public String apkBrand = "";//品牌
    public String apkMode = "";// 机型

    public String pkgName = ""; // apk包名
    public String verName = "";
    public int verCode = 0; // 版本号
    public int verMin = 0;
    public int verCodeCur = 0; // 当前app版本号
    public String verNameCur = "";

    public String verSmallPic = "";
    public String verLargePics = "";
    public String verRlsTime = "";
    public String verDesp = "";// 升级描述

    public String fullApkUrl = "";// 全量下载地址
    public long apkSize = 0; // app文件大小
    public String apkFilePath = "";
    public String fullApkMd5 = "";

    public int minSdk = 0; // 最低Android
                           // SDK(Software Development Kit软件开发工具包)版本号
    public String signature = "";

    /**
     * Epoch milliseconds, because isIgnoreActive compares it with System.currentTimeMillis().
     */
    public long igonreEndTime = 0; // 忽略截止时间
    public int igonreCount = 0;// 已忽略的次数

    public String diffFileUrl = ""; // 差分服务器增量文件url
    public long diffFileSize = 0; // 差分服务器增量文件size
    public String diffFilePath = ""; // 差分服务器增量文件本地路径
    public String diffFileMd5 = "";
    public String oldMd5 = ""; // 老版本md5

    public long downloadId = 0; // 下载ID
    public boolean wifiOnly = false; // 仅Wi-Fi下载

    public boolean selected;

    /**
     * isPendingState treats 1 to 6 and 101 to 103 as in progress; isFinished accepts only 6 and
     * 103.
     */
    public int state = 0;// 6：下载完成；103：校验完成

    public AppVersionInfo() {
    }

    /**
     * 获取当前版本下载URL（差分或全量）
     */
    public String getDownloadUrl() {
        String downloadUrl = "";

        // For types 1 and 2 the URL is returned without checking its MD5. For type 0 a diff needs
        // both URL and MD5 and is preferred, then a full package needs both; e.g. diffFileUrl set,
        // diffFileMd5 empty, full URL and MD5 set gives appType 2 and fullApkUrl. If neither pair
        // is complete, appType stays 0 and "" is returned.
        if (appType == 2) {
            downloadUrl = fullApkUrl;
        } else if (appType == 1) {
            downloadUrl = diffFileUrl;
        } else if (appType == 0) {
            if (!TextUtils.isEmpty(diffFileUrl) && !TextUtils.isEmpty(diffFileMd5)) {
                appType = 1;
                downloadUrl = diffFileUrl;
            } else if (!TextUtils.isEmpty(fullApkUrl) && !TextUtils.isEmpty(fullApkMd5)) {
                appType = 2;
                downloadUrl = fullApkUrl;
            }
        }

        return downloadUrl;
    }

    /**
     * Only automatic checks respect the ignore window; with isAuto false this is always false.
     */
    public boolean isIgnoreActive(boolean isAuto) {
        return igonreEndTime > System.currentTimeMillis() && isAuto;
    }

    /**
     * Only local download progress is cleared; server fields and the ignore counters are kept.
     */
    public void resetDownloadState() {
        diffFilePath = "";
        apkFilePath = "";
        state = 0;
        downloadId = 0;
    }

    /**
     * 获取升级包路径
     */
    public String getFilePath() {
        String filePath = "";

        // Returns "" while appType is still 0, so getDownloadUrl must run first to fix the type.
        if (appType == 2) {
            filePath = apkFilePath;
        } else if (appType == 1) {
            filePath = diffFilePath;
        }

        return filePath;
    }

    /**
     * 获取升级包大小
     */
    public long getFileSize() {
        long fileSize = 0;

        if (appType == 2) {
            fileSize = apkSize;
        } else if (appType == 1) {
            fileSize = diffFileSize;
        } else {
            // For an unresolved type, a positive diffFileSize wins; otherwise apkSize is returned,
            // which may itself be 0.
            if (diffFileSize > 0)
                fileSize = diffFileSize;
            else
                fileSize = apkSize;
        }

        return fileSize;
    }

    public boolean isPendingState() {
        return (state > 0 && state <= 6)
                || (state >= 101 && state <= 103);
    }

    public boolean isFinished() {
        // 下载完成||校验完成
        return (state == 6) || (state == 103);
    }

    @Override
    public String toString() {
        try {
            // appKey, wifiOnly and selected are not included; any exception while building the
            // text yields "".
            return "BeanApp [_id=" + rowId + ", verTitle=" + verTitle + ", appName=" + appName
                    + ", appType=" + appType + ", appIsTest=" + appIsTest
                    + ", apkBrand=" + apkBrand + ", apkMode=" + apkMode + ", pkgName=" + pkgName
                    + ", verName=" + verName + ", verCode=" + verCode + ", verMin=" + verMin
                    + ", verCodeCur=" + verCodeCur + ", verNameCur=" + verNameCur + ", verSmallPic="
                    + verSmallPic + ", verLargePics=" + verLargePics + ", verRlsTime=" + verRlsTime
                    + ", verDesp=" + verDesp + ", fullApkUrl=" + fullApkUrl + ", apkSize=" + apkSize
                    + ", apkFilePath=" + apkFilePath + ", fullApkMd5=" + fullApkMd5 + ", minSdk="
                    + minSdk + ", signature=" + signature + ", igonreEndTime=" + igonreEndTime
                    + ", igonreCount=" + igonreCount + ", diffFileUrl=" + diffFileUrl
                    + ", diffFileSize=" + diffFileSize + ", diffFilePath=" + diffFilePath
                    + ", diffFileMd5=" + diffFileMd5 + ", oldMd5=" + oldMd5 + ", downloadId="
                    + downloadId + ", state=" + state + "]";
        } catch (Exception e) {
            return "";
        }
    }
}
