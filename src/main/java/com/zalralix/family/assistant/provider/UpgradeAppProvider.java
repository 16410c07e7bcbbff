/*
 * Static helpers that read and write app upgrade records through the application's
 * ContentResolver, all aimed at appManageUri. Rows are found by their _id appended to the URI, by
 * pkg_name, or by download_id, and every read that builds an object goes through fillAppInfo to
 * map one cursor row onto an AppVersionInfo. Each method catches its own exceptions and prints the
 * stack trace rather than throwing, so failure shows up only as a fallback return value: -1,
 * false, an empty collection, an untouched AppVersionInfo, or null. The write helpers (updateById,
 * addOrUpdateApp, updateFilePath) return null whatever happens, so callers cannot learn from them
 * whether a row changed.
 */
package com.zalralix.family.assistant.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalralix.family.FamilyApplication;

import java.util.ArrayList;
import java.util.HashSet;

public final class UpgradeAppProvider implements BaseColumns {
    /**
     * Table URI for app records; methods that act on one row append the row id to it with
     * ContentUris.withAppendedId.
     */
    public final static Uri appManageUri = Uri.withAppendedPath(AssistantContract.baseUri, "/assistAppManage");

    /**
     * Deletes the single row whose id is appended to the URI and returns the provider's count of
     * deleted rows; a null deleteId throws on unboxing before any call is made.
     */
    public static int deleteById(Long deleteId) {
        int result = -1;
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext()
                .getContentResolver();
        result = resolver.delete(ContentUris.withAppendedId(appManageUri, deleteId), null, null);
        return result;
    }

    /**
     * Returns download_id for the row matching info.pkgName, or -1 when there is no match, the
     * cursor is null, or any exception occurs.
     */
    public static long getDownloadId(AppVersionInfo info) {
        long downloadId = -1;
        Cursor cursor = null;
        try {
            ContentResolver resolver = FamilyApplication.getInstance().getContentResolver();
            // The package name is bound as an argument rather than concatenated into the SQL text.
            String selection = "pkg_name=?";

            String[] selectionArgs = new String[]{
                info.pkgName
            };

            cursor = resolver.query(
                    appManageUri,
                    new String[] {
                            "download_id"
                    },
                    selection, selectionArgs, null);

            // If several rows share the package name, only the first one the provider returns is
            // used.
            if (null != cursor && cursor.moveToFirst()) {
                downloadId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback of -1 also covers a null info, since reading info.pkgName throws inside
            // this try.
            downloadId = -1;
        } finally {
            if (null != cursor) cursor.close();
        }

        return downloadId;
    }

    /**
     * Writes values into the row with this id; the count of updated rows is discarded and the
     * method returns null whether or not anything changed.
     */
    public static Uri updateById(Long rowId, ContentValues values) {
        final ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext()
                .getContentResolver();

        try {
            int updateRows = resolver.update(ContentUris.withAppendedId(appManageUri, rowId),
                    values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upsert keyed by pkg_name: if at least one row has this package, every such row is updated
     * with values, otherwise values are inserted as a new row.
     */
    public static Uri addOrUpdateApp(String pkgName, ContentValues values) {
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext()
                .getContentResolver();
        String selection = "pkg_name=?";

        String[] selectionArgs = new String[]{
            pkgName
        };

        boolean isExisted = false;
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    appManageUri, null,
                    selection,
                    selectionArgs, null);

            // A null cursor throws here and the exception is caught below, so neither the update
            // nor the insert runs.
            if (cursor.moveToFirst()) {
                isExisted = true;
            }
            if (isExisted) {
                // Reuses the query's selection, so all rows with this package name receive the
                // same values, not just the first one found.
                int updateRows = resolver.update(appManageUri,
                        values, selection, selectionArgs);
            } else {
                resolver.insert(appManageUri, values);
            }
        } catch (Exception e) {
            AssistantContract.log("---addOrUpdateAppManager error---");
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return null;
    }

    /**
     * Stores a downloaded file path in the row with this id, and the column depends on fileType:
     * for example, 2 writes full_apk_path and 1 writes diff_file_path.
     */
    public static Uri updateFilePath(String path, Long rowId, int fileType) {
        final ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext()
                .getContentResolver();

        final ContentValues values = new ContentValues();
        try {
            // Any other fileType leaves values empty, yet the update below is still sent.
            if (fileType == 2) {
                values.put("full_apk_path", path);
            } else if (fileType == 1) {
                values.put("diff_file_path", path);
            }

            int updateRows = resolver.update(ContentUris.withAppendedId(appManageUri, rowId),
                    values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null: on no match, a null cursor, or an error, the caller gets a freshly
     * constructed AppVersionInfo that fillAppInfo never touched.
     */
    public static AppVersionInfo queryByDownloadId(long downloadId) {
        final AppVersionInfo info = new AppVersionInfo();
        ContentResolver resolver = FamilyApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            // The long id is bound as its decimal string, e.g. 42 becomes "42".
            cursor = resolver.query(appManageUri, null, "download_id=?"
                    , new String[]{ String.valueOf(downloadId) }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fillAppInfo(info, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Copies the cursor's current row into info and returns that same object. The cursor must be
     * positioned on a row and contain every column read here, which is why callers query with a
     * null projection. Field names do not always follow column names, e.g. app_title goes to
     * verTitle and ver_pic goes to verSmallPic.
     */
    private static AppVersionInfo fillAppInfo(final AppVersionInfo info, Cursor cursor) {
        info.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        info.verTitle = cursor.getString(cursor.getColumnIndex("app_title"));
        info.appName = cursor.getString(cursor.getColumnIndex("app_name"));
        info.appType = cursor.getInt(cursor.getColumnIndex("app_type"));
        info.appIsTest = cursor.getInt(cursor.getColumnIndex("app_test_type"));
        info.apkBrand = cursor.getString(cursor.getColumnIndex("apk_brand"));
        info.apkMode = cursor.getString(cursor.getColumnIndex("apk_mode"));
        info.pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        info.verName = cursor.getString(cursor.getColumnIndex("ver_name"));
        info.verCode = cursor.getInt(cursor.getColumnIndex("ver_code"));
        info.verMin = cursor.getInt(cursor.getColumnIndex("ver_code_min"));
        info.verCodeCur = cursor.getInt(cursor.getColumnIndex("ver_code_cur"));
        info.verNameCur = cursor.getString(cursor.getColumnIndex("ver_name_cur"));
        info.verSmallPic = cursor.getString(cursor.getColumnIndex("ver_pic"));
        info.verLargePics = cursor.getString(cursor.getColumnIndex("ver_large_pics"));
        info.verRlsTime = cursor.getString(cursor.getColumnIndex("ver_rls_time"));
        info.verDesp = cursor.getString(cursor.getColumnIndex("ver_desp"));
        info.fullApkUrl = cursor.getString(cursor.getColumnIndex("full_apk_url"));
        info.apkSize = cursor.getLong(cursor.getColumnIndex("full_apk_size"));
        info.apkFilePath = cursor.getString(cursor.getColumnIndex("full_apk_path"));
        info.fullApkMd5 = cursor.getString(cursor.getColumnIndex("full_apk_md5"));
        info.minSdk = cursor.getInt(cursor.getColumnIndex("min_sdk"));
        info.signature = cursor.getString(cursor.getColumnIndex("signature"));
        info.igonreEndTime = cursor.getLong(cursor.getColumnIndex("igonre_end_time"));
        info.igonreCount = cursor.getInt(cursor.getColumnIndex("igonre_time_count"));
        // Diff Info
        info.diffFileUrl = cursor.getString(cursor.getColumnIndex("diff_file_url"));
        info.diffFileSize = cursor.getLong(cursor.getColumnIndex("diff_file_size"));
        info.diffFilePath = cursor.getString(cursor.getColumnIndex("diff_file_path"));
        info.diffFileMd5 = cursor.getString(cursor.getColumnIndex("diff_file_md5"));
        info.oldMd5 = cursor.getString(cursor.getColumnIndex("old_md5"));
        // Download Info
        info.downloadId = cursor.getLong(cursor.getColumnIndex("download_id"));
        // Stored as an integer flag; only the value 1 maps to true, and any other value maps to
        // false.
        info.wifiOnly = (1 == cursor.getInt(cursor
                .getColumnIndex("download_wifi_only")));
        info.state = cursor.getInt(cursor.getColumnIndex("state"));

        return info;
    }

    /**
     * Like queryByDownloadId, it returns an untouched new AppVersionInfo when nothing matches, but
     * it returns null when an exception occurs. A null pkgName is bound as the text "null" by
     * String.valueOf.
     */
    public static AppVersionInfo queryByPkgName(String pkgName) {
        final AppVersionInfo info = new AppVersionInfo();
        ContentResolver resolver = FamilyApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(appManageUri, null, "pkg_name=?"
                    , new String[]{ String.valueOf(pkgName) }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fillAppInfo(info, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Returns a raw list holding one AppVersionInfo per row, in the provider's order. The list is
     * empty if the cursor is null (the resulting exception is caught), and it keeps whatever rows
     * were added before an error stopped the loop.
     */
    public static ArrayList queryAll() {
        ArrayList list = new ArrayList();

        ContentResolver resolver = FamilyApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(appManageUri, null, null, null, null);
            // On an empty cursor the position ends up after the last row, so the loop body never
            // runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppVersionInfo info = new AppVersionInfo();
                fillAppInfo(info, cursor);
                list.add(info);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Collects the positive download_id values of all rows as a raw set of Long, so ids repeated
     * across rows appear once. An empty or partly filled set comes back on error.
     */
    public static HashSet queryDownloadIds() {
        Cursor cursor = null;
        final HashSet set = new HashSet();
        try {
            ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext()
                    .getContentResolver();
            String selection = "download_id>?";

            String[] selectionArgs = new String[]{
                String.valueOf(0)
            };

            cursor = resolver.query(
                    appManageUri,
                    new String[] {
                            "download_id"
                    },
                    selection, selectionArgs, null);

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                set.add(cursor.getLong(0));
                cursor.moveToNext();
            }

            // The finally block closes the cursor after this return value has been computed, so
            // the set is already filled when the cursor closes.
            return set;

        } catch (Exception e) {
            e.printStackTrace();

            return set;
        } finally {
            if (null != cursor) {
                cursor.close();
            }

        }

    }

    /**
     * True only when pkgName is non-empty and the first matching row has a download_id greater
     * than zero; no match, a null cursor, or an error all give false.
     */
    public static boolean hasDownloadId(String pkgName) {
        boolean result = false;
        Cursor cursor = null;

        // Null or empty names skip the query entirely and return false.
        if (!TextUtils.isEmpty(pkgName)) {
            ContentResolver resolver = FamilyApplication.getInstance()
                    .getContentResolver();
            String selection = "pkg_name=?";

            String[] args = new String[]{
                pkgName
            };

            try {
                cursor = resolver.query(appManageUri, new String[] {
                    "download_id"
                }, selection, args, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Reads the id as an int, whereas getDownloadId and queryDownloadIds read
                        // the same column as a long.
                        int id = cursor.getInt(0);
                        if (id > 0)
                            result = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return result;
    }
}
