/*
 * Stores and updates rows of the communications table through the application's ContentResolver.
 * Rows with type 1 carry a file in storage_path plus transfer, download and read state; rows with
 * type 2 are kept one per contact and hold a touch_number. Uploads start at transfer_status 1
 * through addUploadRecord and are finished by updateSharePhotoResult. Downloads start at status 1
 * with a download id through addDownloadPhotoRecord and are closed by updateDownloadResult, which
 * clears that id. processCommunicationById re-drives a stored row. No state is held besides the
 * two URIs, and the two synchronized methods share the class lock.
 */
package com.zalralix.family.provider;

import static com.zalralix.family.provider.SnsProviderHelper.logError;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.MainActivity;
import com.zalralix.family.NotificationHelper;
import com.zalralix.family.share.ShareManager;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.XmppPacketSender;

import java.util.ArrayList;
import java.util.List;

public class CommunicationRecords implements BaseColumns
{
    /**
     * Base URI for every query, insert and update here; single rows are addressed by appending
     * their _id.
     */
    public static final Uri COMMUNICATIONS_URI = Uri.withAppendedPath(SnsProviderHelper.baseUri, "/communications");
    /**
     * Derived from COMMUNICATIONS_URI by appending a filter segment.
     */
    public static final Uri FILTER_URI = Uri.withAppendedPath(COMMUNICATIONS_URI, "/filter");
    
    /**
     * The id is a long, so the concatenated selection is always a plain numeric match. Returns the
     * provider's count of deleted rows, 0 when no row has that id.
     */
    public static int deleteRecord(long id)
    {
        String where = "_id=" + id;
        logError("delRecord, where=" + where);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();     
        ContentResolver resolver = appCtx.getContentResolver();
        return resolver.delete(COMMUNICATIONS_URI, where, null);        
    }
    
    /**
     * Matches by download_id rather than _id, so every row sharing that id is updated. Setting
     * download_id to 0 stops the row from matching later calls for the same id. A null storagePath
     * keeps the stored path.
     */
    public static int updateDownloadResult(long downloadId, int transferStatus, String storagePath)
    {
        logError("updateDownloadResult");
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();     
        ContentResolver resolver = appCtx.getContentResolver();
        String where = "download_id=" + downloadId;
        ContentValues values = new ContentValues();        
        values.put("transfer_status", transferStatus);
        values.put("download_id", 0);
        if (storagePath!=null)
        {
            values.put("storage_path", storagePath);
        }
        return resolver.update(COMMUNICATIONS_URI, values, where, null);  
    }
    
    /**
     * Every '0' character in packetId becomes "-1", so "0a0" becomes "-1a-1". The result no longer
     * starts with '0', which removes the row from the receipt_status like '0%' match in
     * getWaitForXmppReceiptRecords. A null packetId throws before any update.
     */
    public static synchronized int updateSharePhotoTimeout(long rowId, String packetId)
    {
        logError("updateSharePhotoTimeout, id=" + rowId);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();     
        ContentResolver resolver = appCtx.getContentResolver();
        String newPacketId = packetId.replaceAll("0", "-1");
        ContentValues values = new ContentValues();
        values.put("receipt_status", newPacketId);
        Uri uri = ContentUris.withAppendedId(COMMUNICATIONS_URI, rowId);

        return resolver.update(uri, values, null, null); 
    }
    
    /**
     * Gives the row a new path and download id and puts it back to transfer_status 1. With
     * direction 2 it then matches the in-progress selections of getInprogressDownloadIds and
     * getPendingNetworkDownloads again.
     */
    public static int updateForRedownload(long rowId, String storagePath, long downloadId, boolean isWifiOnly)
    {
        logError("redownloadWifionlyChangedPhoto, fileName=" + storagePath);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();     
        ContentResolver resolver = appCtx.getContentResolver();
        ContentValues values = new ContentValues();        
        values.put("storage_path", storagePath);        
        values.put("download_id", downloadId);
        values.put("is_wifi_only", isWifiOnly == true ? 1 : 0);
        values.put("transfer_status", 1);
        
        Uri uri = ContentUris.withAppendedId(COMMUNICATIONS_URI, rowId);
        return resolver.update(uri, values, null, null);        
    }
    
    /**
     * dbUri must address a single row, such as the Uri returned by addUploadRecord. A URI without
     * an id would apply the status and payload to every row the provider maps it to.
     */
    public static int updateSharePhotoResult(Uri dbUri, int transferStatus, String payLoad)
    {
        logError("updateSharePhotoResult, dburi=" + dbUri);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();     
        ContentResolver resolver = appCtx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("transfer_status", transferStatus);
        values.put("pay_load", payLoad);
        return resolver.update(dbUri, values, null, null);
    }
    
    /**
     * Returns an open cursor, newest first, that the caller must close. If the query returns null,
     * getCount throws; the catch turns that into a null return.
     */
    public static Cursor getAllPhotos()
    {
        logError("getAllPhoto");
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();     
        ContentResolver resolver = appCtx.getContentResolver();
        Cursor c = null;
        
        try
        {
            String wheres = "(type= 1)";
            c = resolver.query(COMMUNICATIONS_URI, null, wheres, null, "date DESC");            
            logError("getAllPhoto, count=" + c.getCount());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            c = null;
        }
        return c;
    }
    
    /**
     * Deduplicates by storage_path. A file that already has a row is reused with its
     * transfer_status reset to 1, and that row's URI is returned, so a retried upload does not add
     * a second row.
     */
    public static Uri addUploadRecord(String assistFrom, String assistTo, String fileName)
    {
        logError("addUploadRecord, fileName=" + fileName);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        
        Uri insertUri = null;
        String where = "storage_path=?";
        String[] wherers = {fileName};
        Cursor c = resolver.query(COMMUNICATIONS_URI, null, where, wherers, "date DESC");
        if (c != null && c.moveToFirst())
        {
            long id = c.getLong(c.getColumnIndex(_ID));
            logError("record exist");
            c.close();

            // Same row URI as ContentUris.withAppendedId would give for this id.
            insertUri = Uri.withAppendedPath(COMMUNICATIONS_URI, "" + id);

            ContentValues values = new ContentValues();
            values.put("transfer_status", 1);
            resolver.update(insertUri, values, null, null);
        }
        else
        {
            if (c != null)
            {
                c.close();
            }

            logError("add new record");
            ContentValues values = new ContentValues();
            values.put("assist_from", assistFrom);
            values.put("assist_to", assistTo);
            values.put("type", 1);
            values.put("direction", 1);
            values.put("storage_path", fileName);
            long t = System.currentTimeMillis();
            values.put("date", t);
            values.put("transfer_status", 1);
            
            // Marked read at once, so the new row is not counted by getUnreadShareMsgNum.
            values.put("is_read", 1);
            
            // May be null if the provider refuses the insert, and the caller receives that null.
            insertUri = resolver.insert(COMMUNICATIONS_URI, values);
        }
        
        return insertUri;

    }
    
    /**
     * Always inserts, with no duplicate check. Callers can use isDuplicatePhoto first, since
     * shareUri is stored in pay_load.
     */
    public static Uri addDownloadPhotoRecord(String assistFrom, String assistTo, String fileName, String shareUri,
            long downloadId, boolean isWifiOnly, long dateMillis)
    {        
        logError("addDownloadPhotoRecord, fileName=" + fileName);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        
        ContentValues values = new ContentValues();
        values.put("assist_from", assistFrom);
        values.put("assist_to", assistTo);
        values.put("type", 1);
        values.put("direction", 2);
        values.put("storage_path", fileName);
        values.put("pay_load", shareUri);
        values.put("download_id", downloadId);
        values.put("is_wifi_only", isWifiOnly == true ? 1 : 0);
        values.put("date", dateMillis);
        values.put("transfer_status", 1);
        // When the gallery is visible the row is inserted as read, and both the notification and
        // the launcher badge update below are skipped.
        if (MainActivity.galleryVisible)
        {
            values.put("is_read", 1);
        }
        else
        {
            values.put("is_read", 0);
        }
        
        Uri insertUri = resolver.insert(COMMUNICATIONS_URI, values);
        if (!MainActivity.galleryVisible)
        {
            NotificationHelper.getInstance().notifyGalleryMsg();
        }
        
        // The launcher unread count is refreshed only for this brand, and only when the gallery is
        // not showing.
        if (FamilyApplication.isZalralixBrand)
        {
            if (!MainActivity.galleryVisible)
            {
                SnsProviderHelper.updateUnreadOnLauncher();
            }
        }

        return insertUri;
    }
    
    /**
     * Reads the row at the cursor's current position; the caller must have moved the cursor onto a
     * row. Any failure, such as a missing column making getColumnIndex return -1, yields null
     * instead of a partial record. The caller keeps ownership of the cursor.
     */
    public static TransferRecord readEntity(Cursor c)
    {
        TransferRecord entry = null;
        
        try
        {
            entry = new TransferRecord();
            
            entry.id = c.getLong(c.getColumnIndex(_ID));
            entry.assistFrom = c.getString(c.getColumnIndex("assist_from"));
            entry.assistTo = c.getString(c.getColumnIndex("assist_to"));
            entry.direction = c.getInt(c.getColumnIndex("direction"));
            entry.mimeType = c.getInt(c.getColumnIndex("mimetype"));
            entry.type = c.getInt(c.getColumnIndex("type"));
            entry.payLoad = c.getString(c.getColumnIndex("pay_load"));
            entry.downloadId = c.getLong(c.getColumnIndex("download_id"));
            entry.wifiOnly = (c.getInt(c.getColumnIndex("is_wifi_only")) == 1);
            entry.storagePath = c.getString(c.getColumnIndex("storage_path"));
            entry.date = c.getLong(c.getColumnIndex("date"));
            entry.transferStatus = c.getInt(c.getColumnIndex("transfer_status"));
            entry.packetId = c.getString(c.getColumnIndex("packet_id"));
            entry.receiptStatus = c.getString(c.getColumnIndex("receipt_status"));
            entry.read = (c.getInt(c.getColumnIndex("is_read")) == 1);
            entry.touchNumber = c.getString(c.getColumnIndex("touch_number"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            entry = null;
        }
        return entry;
    }
    
    /**
     * When the flag is true it selects in-progress incoming rows whose is_wifi_only is not 1. When
     * false it selects only rows with is_wifi_only = 1.
     */
    public static List getPendingNetworkDownloads(boolean wifiOnlyChecked)
    {
        boolean isWifiOnly = wifiOnlyChecked;
        logError("getPendingNetworkDownloads:isWifiOnlyChecked=" + isWifiOnly);
        String wheres = null;
        if (isWifiOnly)
        {
            wheres = "(direction=2)and(transfer_status=1)and(is_wifi_only!=1)";
        }
        else
        {
            wheres = "(direction=2)and(transfer_status=1)and(is_wifi_only=1)";
        }        
        
        return queryCommunicationEntities(wheres);        
    }

    // Sets the receipt status of every touch record exchanged with the given contact
    static void updateTouchReceiptStatus(String contact, String receiptStatus)
    {
        // The contact is bound twice, once for each placeholder, so records where it appears as
        // sender or as receiver both match.
        String[] wherers = {contact, contact};
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("receipt_status", receiptStatus);
        resolver.update(COMMUNICATIONS_URI, values, "(assist_from=? OR assist_to=?) AND type=2", wherers);
    }

    /**
     * Matches pay_load against the given string in rows of any type or direction. Returns true as
     * soon as one row exists.
     */
    public static boolean isDuplicatePhoto(String uri)
    {
        logError("isDuplicatePhoto, Uri=" + uri);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        String where = "pay_load=?";
        
        String[] wherers = {uri};
        Cursor c = resolver.query(COMMUNICATIONS_URI, null, where, wherers, "date DESC");
        if (c != null && c.moveToFirst())
        {
            logError("record exist");
            c.close();
            return true;
        }
        else
        {
            if (c != null)
            {
                c.close();
            }
        }
        return false;
    }
    
    /**
     * Same contract as getAllPhotos: the caller closes the returned cursor, and null is returned
     * when the query fails. This one keeps only type 1 rows with transfer_status 2.
     */
    public static Cursor getAllNormalPhotoEntities()
    {
        logError("getAllNormalPhotoEntities");
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();     
        ContentResolver resolver = appCtx.getContentResolver();
        Cursor c = null;
        
        try
        {
            String wheres = "(type= 1) and (transfer_status= 2)";
            
            c = resolver.query(COMMUNICATIONS_URI, null, wheres, null, "date DESC");
            
            logError("getAllNormalPhotoEntities, count=" + c.getCount());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            c = null;
        } 
        return c;
    }
    
    /**
     * Maps every matching row the same way readEntity does, newest first. A null cursor throws
     * inside the try and gives an empty list. An exception partway through returns the records
     * read so far. The cursor is always closed in finally.
     */
    private static List queryCommunicationEntities(String selections)
    {               
        logError("getCommunicationEntities");
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        List entries = new ArrayList();
        
        Cursor c = null;
        
        try
        {   
            c = resolver.query(COMMUNICATIONS_URI, null, selections, null, "date DESC");            
            c.moveToFirst();
            
            while (!c.isAfterLast())
            {
                TransferRecord entry = new TransferRecord();
                
                entry.id = c.getLong(c.getColumnIndex(_ID));
                entry.assistFrom = c.getString(c.getColumnIndex("assist_from"));
                entry.assistTo = c.getString(c.getColumnIndex("assist_to"));
                entry.direction = c.getInt(c.getColumnIndex("direction"));
                entry.mimeType = c.getInt(c.getColumnIndex("mimetype"));
                entry.type = c.getInt(c.getColumnIndex("type"));
                entry.payLoad = c.getString(c.getColumnIndex("pay_load"));
                entry.downloadId = c.getLong(c.getColumnIndex("download_id"));
                entry.wifiOnly = (c.getInt(c.getColumnIndex("is_wifi_only")) == 1);
                entry.storagePath = c.getString(c.getColumnIndex("storage_path"));
                entry.date = c.getLong(c.getColumnIndex("date"));    
                entry.transferStatus = c.getInt(c.getColumnIndex("transfer_status"));
                entry.packetId = c.getString(c.getColumnIndex("packet_id"));
                entry.receiptStatus = c.getString(c.getColumnIndex("receipt_status"));
                entry.read = (c.getInt(c.getColumnIndex("is_read")) == 1);
                entry.touchNumber = c.getString(c.getColumnIndex("touch_number"));
                
                entries.add(entry);
                c.moveToNext();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return entries;
    }
    
    /**
     * Loads the row by _id and re-drives it according to its type, direction and transfer_status.
     * An unknown id only closes the cursor and does nothing else.
     */
    public static void processCommunicationById(long rowId)
    {
        logError("getCommunicationEntitiesNodeById, id=" + rowId);
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        TransferRecord ret = null;
        Cursor c = null;
        String where = _ID + "=" + rowId;
        logError("wherer="+where);
        c = resolver.query(COMMUNICATIONS_URI, null, where, null, "date DESC");
        
         if (c != null && c.moveToFirst())
         {
             ret = readEntity(c);
             c.close();
         }
         else
         {
             if (c != null)
             {
                 c.close();
             }
         }
         
         Uri uri = Uri.withAppendedPath(COMMUNICATIONS_URI, "" + rowId);
         
         if (ret != null)
         {
             // Touch rows resend a touch to the peer, that is, whichever side of the row is not
             // the current account.
             if (ret.type == 2)
             {
                 logError("retry touch");
                 String objToContact;
                 if (ret.assistTo.equals(AccountHelper.getCurrentAccount()))
                 {
                     objToContact = ret.assistFrom; // assistFrom get the to being touched contact
                 }
                 else
                 {
                     objToContact = ret.assistTo;
                 }
                 TouchDetailsContract.addOutgoingTouch(objToContact);
             }
             else
             {
                 if (ret.direction == 1)
                 {
                     logError("outgoing share");
                     // Status 3 rebuilds the local file URI from the gallery output folder and
                     // shares the photo again, e.g. storagePath "a.jpg" gives galleryOutPath +
                     // "/a.jpg".
                     if (ret.transferStatus == 3)
                     {
                         Uri storeUri = Uri.parse(FamilyApplication.galleryOutPath+ "/" + ret.storagePath);
                         String toContact = ret.assistTo;
                         logError("upload file failed, uri=" + storeUri);
                         logError("upload file failed, to=" + toContact);
                         
                         ShareManager.getInstance(FamilyApplication.getInstance().getApplicationContext()).sharePhoto(toContact, storeUri);
                     }
                     else
                     {
                         logError("packet receipt not received, dburi=" + uri.toString());
                         // Any other outgoing status resends only the message. The body joins path
                         // and payload with ';', e.g. "a.jpg" and "x" give "a.jpg;x", and the row
                         // URI goes along so the result can be written back.
                         XmppPacketSender.shareMsgToMultiUser(ret.assistTo, 2, ret.storagePath + ";" + ret.payLoad, uri);
                     }
                 }
                 else
                 // incoming share
                 {
                     logError("incoming share");
                     // Incoming rows are only logged here; no download is restarted.
                     if (ret.transferStatus == 3)
                     {
                         logError("download failed");
                     }
                 }
             }
         }
    }
    
    
    // Updates the touch record exchanged with assistTo, or inserts one if there is none yet
    static synchronized void newUpdateOrInsertTouchRecord(String assistFrom, String assistTo, long dateMillis)
    {
        logError("newUpdateOrInsertTouchRecord, touchFrom, touchTo, direction=" + assistFrom + ", " + assistTo + ", 1");
        
        // The missed receive and send counts are taken per contact before the lookup and written
        // as touch_number on both the update and the insert path.
        String touchNum = TouchRecord.toJsonRange(TouchDetailsContract.getMissReceiveNum(assistTo), TouchDetailsContract.getMissSendNum(assistTo));

        logError("newUpdateOrInsertTouchRecord, touchNum=" + touchNum + "touchObj=" + assistTo);
        
        // The contact is matched on either side, so a record first created by the other party is
        // reused. direction, assist_from and assist_to are overwritten with this call's values.
        String where = "((assist_from=? OR assist_to=?) AND type=?)";
        String[] wherers = {assistTo, assistTo, String.valueOf(2)};
        String[] projection = {_ID};
        
        ContentValues cv = new ContentValues();
        cv.put("direction", 1);
        cv.put("assist_from", assistFrom);
        cv.put("assist_to", assistTo);
        cv.put("touch_number", touchNum);
        cv.put("date", dateMillis);

        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        Cursor c = resolver.query(COMMUNICATIONS_URI, projection, where, wherers, null);
        if (c != null && c.moveToFirst())
        {
            long id = c.getLong(0);
            logError("newUpdateOrInsertTouchRecord record exist, _id="+id);
            c.close();

            Uri updateUri = ContentUris.withAppendedId(COMMUNICATIONS_URI, id);
            resolver.update(updateUri, cv, null, null);
        }
        else
        {
            if (c != null)
            {
                c.close();
            }
            
            // type is set only on insert, because the update path already matched type 2.
            cv.put("type", 2);
            resolver.insert(COMMUNICATIONS_URI, cv);
        }
    }
    
    public static List getWaitForXmppReceiptRecords()
    {
        logError("getWaitForXmppReceiptRecord");
        // Only outgoing rows whose receipt_status starts with '0' are returned.
        // updateSharePhotoTimeout rewrites that status so a timed-out row drops out.
        String where = "(direction= 1) and (receipt_status like '0%')";
        return queryCommunicationEntities(where);
    }
    
    /**
     * Returns boxed Long download ids of incoming rows still at transfer_status 1, newest first. A
     * null cursor gives an empty list.
     */
    public static List getInprogressDownloadIds()
    {
        logError("getInprogressDownloadIds");
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        List entries = new ArrayList();

        Cursor c = null;
        
        String wheres = "(direction=2)and(transfer_status=1)";
        c = resolver.query(COMMUNICATIONS_URI, null, wheres, null, "date DESC");
        if (c != null)
        {
            c.moveToFirst();
            
            while (!c.isAfterLast())
            {
                Long id = c.getLong(c.getColumnIndex("download_id"));
                logError("got id=" + id);
                entries.add(id);                                
                c.moveToNext();
            }
            c.close();
        }
        
        return entries;
        
    }

    static int getUnreadShareMsgNum()
    {
        logError("getUnreadShareMsgNum");
        // Counting with COUNT(*) means a single row comes back instead of every unread row. There
        // is no type filter, so unread rows of any type are counted. A missing cursor or row
        // counts as 0.
        String[] projection = {"COUNT(*)"};
        Cursor c = FamilyApplication.getInstance().getApplicationContext().getContentResolver()
                .query(COMMUNICATIONS_URI, projection, "is_read=0", null, null);
        int count;
        if (c != null && c.moveToFirst())
        {
            count = c.getInt(0);
            logError("unRead count=" + count);
        }
        else
        {
            count = 0;
        }
        if (c != null)
        {
            c.close();
        }
        return count;
    }

    /**
     * A null selection marks every row in the table read, not just photos. Returns the number of
     * rows the provider updated.
     */
    public static int clearUnreadPhotosFlag()
    {
        logError("clearUnreadPhotosFlag");
        final Context appCtx = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver resolver = appCtx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        return resolver.update(COMMUNICATIONS_URI, values, null, null);
    }
}
