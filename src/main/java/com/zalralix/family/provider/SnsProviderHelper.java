package com.zalralix.family.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.xmpp.XmppManager;

public final class SnsProviderHelper {
    private static final String CONTENT_AUTHORITY = "com.zalralix.sns_provider";
    public static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    static void logError(String message) {
        if (FamilyApplication.isDebug) {
            Log.e("SnsProviderHelper", message);
        }
    }

    public static int getUnreadShareMsgCount() {
        return CommunicationRecords.getUnreadShareMsgNum();
    }

    /**
     * The sender of the newest unread incoming share, "" if there is none
     */
    public static String getLastShareAccount() {
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        String account = "";
        Cursor c = resolver.query(CommunicationRecords.COMMUNICATIONS_URI, new String[] { "assist_from" },
                "direction=2 AND is_read=0", null, "date DESC");
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null) {
                account = c.getString(0);
            }
            c.close();
        }
        logError("getLastShareAccount=" + account);
        return account;
    }

    public static int updateReceiptStatus(Uri uri, String packetIds, String receiptStatus) {
        logError("updateReceiptStatus, uri=" + uri + ", ids=" + packetIds);
        if (uri == null) {
            return 0;
        }
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("packet_id", packetIds);
        values.put("receipt_status", receiptStatus);
        return resolver.update(uri, values, null, null);
    }

    /**
     * Marks the receiver slot of an outgoing share or touch as delivered
     */
    public static synchronized void markShareMsgReceipt(String receiptId) {
        logError("markShareMsgReceipt, id=" + receiptId);
        markReceipt(CommunicationRecords.COMMUNICATIONS_URI, receiptId);
        markReceipt(TouchDetailsContract.touchDetailsUri, receiptId);
    }

    private static void markReceipt(Uri tableUri, String receiptId) {
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor c = resolver.query(tableUri, new String[] { "_id", "packet_id", "receipt_status" },
                "direction=1 AND packet_id LIKE ?", new String[] { "%" + receiptId + ";%" }, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String[] ids = c.getString(1).split(";");
                String status = c.getString(2);
                String[] statuses = status == null ? new String[0] : status.split(";");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ids.length; i++) {
                    String slot = i < statuses.length ? statuses[i] : "0";
                    if (ids[i].equals(receiptId)) {
                        slot = "1";
                    }
                    sb.append(slot).append(";");
                }
                ContentValues values = new ContentValues();
                values.put("receipt_status", sb.toString());
                resolver.update(Uri.withAppendedPath(tableUri, String.valueOf(id)), values, null, null);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Tells the home screen that the unread share count changed
     */
    public static void updateUnreadOnLauncher() {
        logError("updateUnreadOnLauncher");
        XmppManager.notifyCommunicationChanged();
    }
}
