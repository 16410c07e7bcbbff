/*
 * Wraps the system DownloadManager for app upgrade packages. One shared helper reads download rows
 * into DownloadMetaData objects, resolves a finished download's local URI to a file path, and
 * starts new downloads. startDownload looks up the download id stored for an AppVersionInfo and
 * leaves the request alone if that download is still running. Otherwise it removes the old entry
 * and enqueues a new one. It saves to a public Family directory when external storage has 50 MiB
 * free, and otherwise falls back to the DownloadManager default location when internal data
 * storage has that much space. Each new positive id is handed to UpgradeHelper.setDownloadId.
 */
package com.zalralix.family.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.cache.SdCardUtils;
import com.zalralix.cache.SdNotEnoughSpaceException;
import com.zalralix.cache.SdUnavailableException;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ToastHelper;
import com.zalralix.family.assistant.provider.AppVersionInfo;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;
import com.zalralix.family.widget.DialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DownloadHelper {

    /**
     * Content URI of the download provider's my_downloads table.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    
    /**
     * Set once by the constructor from the system service and used for every query, remove and
     * enqueue below.
     */
    private DownloadManager downloadManager;
    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    private static DownloadHelper instance = null;
    
    private DownloadHelper(DownloadManager downloadManager) {
        super();
        this.downloadManager = downloadManager;
    }
    
    /**
     * Creates the helper on the first call from the given context's DOWNLOAD_SERVICE; later calls
     * return the same instance and ignore their context argument.
     */
    public static DownloadHelper getInstance(Context context) {  
        if (instance == null) {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            instance = new DownloadHelper(downloadManager);
        }
        return instance;  
    }  
    
    /**
     * Returns one DownloadMetaData per row matching the given ids, in cursor order; an id with no
     * row is simply absent. Any exception while querying or reading columns makes the whole result
     * null, unlike queryDownloadMap.
     */
    public List<DownloadMetaData> queryDownloads(long... downloadIds) {
        final DownloadManager.Query query = new DownloadManager.Query()
            .setFilterById(downloadIds);
        Cursor cursor = null;
        List<DownloadMetaData> list = new ArrayList<DownloadMetaData>();
        try {
            cursor = downloadManager.query(query);
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadMetaData downloadMetaData = new DownloadMetaData();
                // Id and byte counts use getColumnIndexOrThrow, so a missing column jumps to the
                // catch; status, reason and local URI use getColumnIndex instead.
                downloadMetaData.downloadId = cursor.getLong(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                downloadMetaData.curBytes = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                downloadMetaData.totalBytes = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                downloadMetaData.status = cursor.getInt(
                        cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                downloadMetaData.reason = cursor.getInt(
                        cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                downloadMetaData.localFileUri = cursor.getString(
                        cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                list.add(downloadMetaData);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            // The cursor is closed on every path, including the null return from the catch.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * DownloadManager stops the download if it is running and deletes any partial or complete file
     * along with the entry.
     */
    public void remove(long downloadId) {
        downloadManager.remove(downloadId);
    }

    /**
     * Accepts a name only if it is a single path segment: non-empty, not . or .., and free of
     * forward slash, backslash and NUL. For example app-1.2.apk passes while .. is rejected, which
     * keeps the download directly inside the Family directory.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }
    
    /**
     * Reads the same columns as queryDownloads but keys each row by its download id for direct
     * lookup. On an exception it logs and returns the map with whatever rows were added before the
     * failure, never null.
     */
    public LongSparseArray<DownloadMetaData> queryDownloadMap(long... downloadIds) {
        final DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadIds);
        Cursor cursor = null;
        LongSparseArray<DownloadMetaData> downloadMap = new LongSparseArray<DownloadMetaData>();
        try {
            cursor = downloadManager.query(query);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadMetaData downloadMetaData = new DownloadMetaData();
                downloadMetaData.downloadId = cursor.getLong(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                downloadMetaData.curBytes = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                downloadMetaData.totalBytes = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                downloadMetaData.status = cursor.getInt(
                        cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                downloadMetaData.reason = cursor.getInt(
                        cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                downloadMetaData.localFileUri = cursor.getString(
                        cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                downloadMap.put(downloadMetaData.downloadId, downloadMetaData);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadMap;
    }
    
    /**
     * Turns a local URI string into a filesystem path. A content URI is resolved through the
     * application's content resolver by reading the media DATA column of its first row. A file URI
     * yields its path part. Any other scheme, or an empty or null input, gives null.
     */
    public static String getPathFromUri(String uriString) {
        String targetApkFile = null;
        if (!TextUtils.isEmpty(uriString)) {
            Uri uri = Uri.parse(uriString);
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = null;
                String[] projection = {
                    MediaStore.Files.FileColumns.DATA
                };
                cursor = FamilyApplication.getInstance().getContentResolver().query(uri,
                        projection, null, null, null);
                // A null cursor or one with no rows leaves the result null.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        targetApkFile = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (FamilyApplication.isDebug) {
                            Log.d("Family_Upgrade", "querySuccessful, content-targetApkFile : " + targetApkFile);
                        }
                    }
                    cursor.close();
                }
            } else if ("file".equals(uri.getScheme())) {
                targetApkFile = Uri.parse(uriString).getPath();
                if (FamilyApplication.isDebug) {
                    Log.d("Family_Upgrade", "querySuccessful, file-targetApkFile : " + targetApkFile);
                }
            }
        }
        return targetApkFile;
    }
    
    /**
     * Resolves the file of a finished download: a negative id, or a download not in
     * STATUS_SUCCESSFUL, yields null. The local URI becomes a File the same way getPathFromUri
     * builds a path, but through the caller's context.
     */
    public File getDownloadedFile(long downloadId, Context ctx) {
        File file = null;
        final DownloadManager.Query query;
        if (downloadId >= 0) {
            query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Combining the id and status filters returns a row only when this download completed
            // successfully.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String uriString = cursor.getString(
                            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (FamilyApplication.isDebug) {
                        Log.d("Family_Upgrade", "querySuccessful, uriString : " + uriString);
                    }
                    if (!TextUtils.isEmpty(uriString)) {
                        Uri uri = Uri.parse(uriString);
                        if ("content".equals(uri.getScheme())) {
                            Cursor cursor2 = null;
                            String[] projection = {
                                MediaStore.Files.FileColumns.DATA
                            };
                            cursor2 = ctx.getContentResolver().query(uri,
                                    projection, null, null, null);
                            if (cursor2 != null) {
                                if (cursor2.moveToFirst()) {
                                    file = new File(cursor2.getString(cursor2
                                            .getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                                    if (FamilyApplication.isDebug) {
                                        Log.d("Family_Upgrade", "querySuccessful, content-targetApkFile : " + file);
                                    }
                                }
                                cursor2.close();
                            }
                        } else if (("file").equals(uri.getScheme())) {
                            file = new File(Uri.parse(uriString).getPath());
                            if (FamilyApplication.isDebug) {
                                Log.d("Family_Upgrade", "querySuccessful, file-targetApkFile : " + file);
                            }
                        }
                    }
                }
                // The outer cursor is closed whether or not a row or path was found; an exception
                // from the query itself propagates to the caller.
                cursor.close();
            }
        }
        return file;
    }
    
    /**
     * Starts or restarts the download for appVersionInfo. It returns false when neither storage
     * has room or when any step throws, and a still-running download counts as success and is left
     * alone. isOnlyWiFi limits the request to Wi-Fi; otherwise both Wi-Fi and mobile networks are
     * allowed.
     */
    public boolean startDownload(Context context, AppVersionInfo appVersionInfo, boolean isOnlyWiFi) {
        boolean requestSuccess = true;
        try {
            boolean hasRunning = false;
            // A negative stored id means no earlier download is known, so the running check is
            // skipped.
            long taskId = UpgradeAppProvider.getDownloadId(appVersionInfo);
            if (taskId >= 0) {
                /* Query a single download */
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(taskId);
                // Only a row that has this id and is currently running sets hasRunning; pending,
                // paused or failed entries fall through to a fresh download.
                query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
                Cursor cursor = downloadManager.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        hasRunning = true;
                    }
                    cursor.close();
                }
            }
            if (hasRunning) {
                if (FamilyApplication.isDebug) {
                    Log.d("Family_Upgrade", "hasRunning for taskId:" + taskId + ", so do nothing");
                }
            } else {
                boolean canUseSdcard = false;
                long downloadId = -1;
                // An id of 0 is checked for running but never removed; removal failures are only
                // logged, so the new request still goes ahead.
                if (taskId > 0) {
                    try {
                        downloadManager.remove(taskId);
                    } catch (Throwable t) {
                        if (FamilyApplication.isDebug) {
                            Log.d("Family_Upgrade", "remove for taskId:" + taskId + " has exception");
                        }
                    }
                }
                try {
                    // 52428800 bytes is 50 MiB; either storage exception is only logged and leaves
                    // canUseSdcard false, so the data fallback runs.
                    SdCardUtils.checkSpace(52428800);
                    canUseSdcard = true;
                } catch (SdUnavailableException ex) {
                    if (FamilyApplication.isDebug) {
                        Log.d("Family_Upgrade", "sdcard not available");
                    }
                } catch (SdNotEnoughSpaceException ex2) {
                    if (FamilyApplication.isDebug) {
                        Log.d("Family_Upgrade", "sdcard space not enough");
                    }
                }
                String downloadUrl = appVersionInfo.getDownloadUrl();
                appVersionInfo.resetDownloadState();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                // The notification title is verTitle, or verName when the title is empty.
                final String saveName = TextUtils.isEmpty(appVersionInfo.verTitle) ? appVersionInfo.verName : appVersionInfo.verTitle;
                request.setTitle(saveName);
                request.setDescription(appVersionInfo.verDesp);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                // The package-archive MIME type is set only for URLs ending in .apk.
                if (downloadUrl != null && downloadUrl.endsWith(".apk")) {
                    request.setMimeType("application/vnd.android.package-archive");
                }
                if (isOnlyWiFi) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                } else {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | 
                            DownloadManager.Request.NETWORK_MOBILE);
                }
                boolean useSdcard = false;
                if (canUseSdcard) {
                    File baseDir = Environment.getExternalStoragePublicDirectory("Family");
                    if (baseDir != null) {
                        if (!baseDir.exists()) {
                            baseDir.mkdirs();
                        }
                        if (baseDir.exists()) {
                            // The default name is _temp@ plus the URL's hash code, kept when the
                            // URL tail shows no extension.
                            String displayName = "_temp@" + downloadUrl.hashCode();
                            // Only the last five characters are checked for a dot. For
                            // .../a/app-1.2.apk the tail 2.apk has one, so the name becomes
                            // app-1.2.apk; for .../get?id=12 the tail id=12 has none, so the
                            // _temp@ name stays. A URL shorter than five characters throws here
                            // and ends in the outer catch.
                            String sub = downloadUrl.substring(
                                    downloadUrl.length() - 5, downloadUrl.length());
                            if (sub.contains(".")) {
                                String urlName = downloadUrl.substring(
                                        downloadUrl.lastIndexOf(File.separator) + 1);
                                if (isPlainFileName(urlName)) {
                                    displayName = urlName;
                                }
                            }
                            // A leftover file of the same name is deleted first; if deletion fails
                            // it is only marked for deletion when the VM exits, and the request
                            // goes ahead anyway.
                            File destFile = new File(baseDir.getAbsoluteFile() + "/" + displayName);
                            if (destFile.exists()) {
                                if (!destFile.delete()) {
                                    destFile.deleteOnExit();
                                }
                            }
                            request.setDestinationInExternalPublicDir("Family", displayName);
                            downloadId = downloadManager.enqueue(request);
                            // Only an id above 0 is stored, but useSdcard is set either way, so
                            // the data fallback is never tried after an enqueue to external
                            // storage.
                            if (downloadId > 0) {
                                UpgradeHelper.setDownloadId(appVersionInfo, downloadId, isOnlyWiFi);
                            }
                            useSdcard = true;
                        }
                    }
                }
                // Runs when external storage or its directory is unusable. The request keeps no
                // destination, so DownloadManager picks its default location, and it is enqueued
                // only if internal data storage has more than 50 MiB free.
                if (!useSdcard) {
                    if (FamilyApplication.isDebug) {
                        Log.d("Family_Upgrade", "Can't use sdcard to save upgradation, try to use data");
                    }
                    boolean canUseData = false;
                    try {
                        File file = Environment.getDataDirectory();
                        String path = file.getPath();
                        StatFs statFs = new StatFs(path);
                        statFs.restat(path);
                        // Free bytes are available blocks times block size, computed as long so
                        // the product does not overflow int; for example 20000 blocks of 4096
                        // bytes is 81920000 bytes, above the 50 MiB limit.
                        long availableBlocks = statFs.getAvailableBlocks();
                        long blockSize = statFs.getBlockSize();
                        if (availableBlocks * blockSize > 52428800) {
                            canUseData = true;
                        } else {
                            // When space is short, DialogActivity is shown with dailog_type 2 and
                            // the space_not_available message. FLAG_ACTIVITY_NEW_TASK lets the
                            // start work even when context is not an activity.
                            Intent intent = new Intent();
                            intent.putExtra("dailog_type", 2);
                            intent.putExtra("messageId",
                                    R.string.space_not_available);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(context, DialogActivity.class);
                            context.startActivity(intent);
                            if (FamilyApplication.isDebug) {
                                Log.d("Family_Upgrade", "data space not enough");
                            }
                        }
                    } catch (Exception ex) {
                        // A StatFs failure leaves canUseData false, so the method returns false
                        // below without showing a dialog.
                        ex.printStackTrace();
                    }
                    if (!canUseData) {
                        if (FamilyApplication.isDebug) {
                            Log.d("Family_Upgrade", "Can't use data to save upgradation");
                        }
                        // Returns false directly, without the dialog that the outer catch would
                        // show.
                        return false;
                    }
                    downloadId = downloadManager.enqueue(request);
                    if (downloadId > 0) {
                        UpgradeHelper
                                .setDownloadId(appVersionInfo, downloadId, isOnlyWiFi);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from querying, removing, enqueuing or building the request lands here:
            // the result becomes false and a dialog built from check_downloadmng_is_disable and
            // apk_file is shown.
            requestSuccess = false;
            ToastHelper
                    .showDownloadsDisabledDialog(context,
                            context.getString(R.string.check_downloadmng_is_disable,
                                    context.getString(R.string.apk_file)), e);
        }
        return requestSuccess;
    }
}
