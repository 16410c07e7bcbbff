/*
 * Records single touch events in the touchDetails table: outgoing touches are stored, logged in
 * the communication records and sent over XMPP, while incoming ones are only stored. Direction 1
 * marks a touch this user sent and 2 one received. Other methods count rows per peer, clear the
 * unread flag, list outgoing touches still waiting for a receipt, and delete a record while
 * marking its receipt status. Every method goes through the app's content resolver.
 */
package com.zalralix.family.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.XmppPacketSender;

import java.util.ArrayList;
import java.util.List;

public final class TouchDetailsContract implements BaseColumns {
    /**
     * Content URI of the touchDetails table; deletes address single rows by appending the row id.
     */
    public static final Uri touchDetailsUri = Uri.withAppendedPath(SnsProviderHelper.baseUri, "/touchDetails");
    public static final Uri filterUri = Uri.withAppendedPath(touchDetailsUri, "/filter");

    /**
     * Outgoing touches (direction 1) whose receipt_status starts with '0', newest first.
     */
    public static List getPendingReceiptRecords() {
        SnsProviderHelper.logError("TouchDetails:getWaitForXmppReceiptRecord");
        return queryTouches("(direction= 1) and (receipt_status like '0%')");
    }

    /**
     * Stores an outgoing touch from the current account, updates the communication record for the
     * pair and sends the touch.
     */
    public static void addOutgoingTouch(String touchTo) {
        // The storage path is the current time in milliseconds as text; it comes from a separate
        // clock read than date, so the two can differ slightly.
        String storagePath = System.currentTimeMillis() + "";
        String touchFrom = AccountHelper.getCurrentAccount();
        
        SnsProviderHelper.logError("addOutgoingTouchRecord =");

        ContentResolver resolver =
                FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        long date = System.currentTimeMillis();

        values.put("touch_from", touchFrom);
        values.put("touch_to", touchTo);
        values.put("direction", 1);
        values.put("date", date);
        values.put("storage_path", storagePath);
        values.put("transfer_status", 2);
        // Outgoing touches start as read, so they never add to the unread count.
        values.put("is_read", 1);
        
        // The inserted row's URI is passed to the sender so the send can refer back to this row.
        Uri result = resolver.insert(touchDetailsUri, values);

        CommunicationRecords.newUpdateOrInsertTouchRecord(
                touchFrom, touchTo, date);
        // Recipient is given as a ';'-terminated list with one entry, message kind 7 and the
        // timestamp path as content.
        XmppPacketSender.shareMsgToMultiUser(touchTo + ";", 7,
                storagePath, result);
    }

    /**
     * Stores a touch received from touchFrom at the given time as unread and returns the new row
     * URI; nothing is sent or logged elsewhere.
     */
    public static Uri addIncomingTouch(String touchFrom, long date) {
        SnsProviderHelper.logError("addIncomingTouchRecord, from=" + touchFrom);

        ContentResolver resolver =
                FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();

        values.put("touch_from", touchFrom);
        values.put("touch_to", AccountHelper.getCurrentAccount());
        values.put("direction", 2);
        values.put("date", date);
        values.put("transfer_status", 2);
        values.put("is_read", 0);

        return resolver.insert(touchDetailsUri, values);
    }

    /**
     * Passes no selection, so every touch row is marked read; returns the number of rows changed.
     */
    static int clearUnreadTouchFlag() {
        SnsProviderHelper.logError("clearUnreadTouchFlag");
        ContentResolver resolver =
                FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        return resolver.update(touchDetailsUri, values, null, null);
    }

    /**
     * Counts all rows addressed to the account in any direction or status, using a COUNT(*)
     * projection; returns 0 if the query gives no cursor.
     */
    static long getMissSendNum(String account) {
        SnsProviderHelper.logError("cgm getMissSendNum to " + account);
        ContentResolver resolver =
                FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(touchDetailsUri, new String[] { "COUNT(*)" }, "touch_to=?",
                new String[] { account }, null);
        long count = 0L;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getLong(0);
            SnsProviderHelper.logError("cgm to count=" + count);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Same count for rows sent from the account.
     */
    static long getMissReceiveNum(String account) {
        SnsProviderHelper.logError("cgm getMissReceiveNum from " + account);
        ContentResolver resolver =
                FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(touchDetailsUri, new String[] { "COUNT(*)" }, "touch_from=?",
                new String[] { account }, null);
        long count = 0L;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getLong(0);
            SnsProviderHelper.logError("cgm from count=" + count);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Runs a raw where clause with no arguments and maps each row to a TouchRecord, newest first.
     * On any exception, including a null cursor, it returns the records read so far, possibly
     * none.
     */
    private static List queryTouches(String selection) {
        SnsProviderHelper.logError("getTouchEntities");
        ContentResolver resolver =
                FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = null;
        List touches = new ArrayList();
        
        try {
            cursor = resolver.query(touchDetailsUri, null, selection, null, "date DESC");
            cursor.moveToFirst();
          
            while (!cursor.isAfterLast()) {
                TouchRecord tr = new TouchRecord();
                tr.id = cursor.getLong(cursor.getColumnIndex("_id"));
                tr.touchFrom = cursor.getString(cursor.getColumnIndex("touch_from"));
                tr.touchTo = cursor.getString(cursor.getColumnIndex("touch_to"));
                tr.direction = cursor.getInt(cursor.getColumnIndex("direction"));
                tr.storagePath = cursor.getString(cursor.getColumnIndex("storage_path"));
                tr.date = cursor.getLong(cursor.getColumnIndex("date"));
                tr.transferStatus = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                tr.packetId = cursor.getString(cursor.getColumnIndex("packet_id"));
                tr.receiptStatus = cursor.getString(cursor.getColumnIndex("receipt_status"));
                // Only a stored value of exactly 1 counts as read.
                tr.read = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
                touches.add(tr);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return touches;
    }

    /**
     * Synchronized on the class, so two deletes do not interleave. Deletes the row by id, then
     * sets the receipt status of the communication record for jid to "-1" even when no row was
     * deleted; returns the delete count.
     */
    public synchronized static int deleteTouchRecord(String jid, long _id) {
        SnsProviderHelper.logError("updateShareTouchTimeout, _id=" + _id);

        ContentResolver cr =
                    FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        int ret = cr.delete(ContentUris.withAppendedId(touchDetailsUri,_id), null, null);
        CommunicationRecords.updateTouchReceiptStatus(jid, "-1");

        return ret;

    }
}
