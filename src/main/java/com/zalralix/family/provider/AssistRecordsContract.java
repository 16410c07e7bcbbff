package com.zalralix.family.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.assistant.AssistRecordsActivity;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.ControlPacket;

import org.jivesoftware.smack.util.StringUtils;

public final class AssistRecordsContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(SnsProviderHelper.baseUri, "/assistRecords");

    public static Uri addRecord(ControlPacket packet) {
        SnsProviderHelper.logError("addAssistRecord, packet=" + packet);
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("number", StringUtils.parseName(packet.from));
        values.put("action", packet.command);
        values.put("option", packet.option);
        values.put("date", System.currentTimeMillis());
        values.put("is_read", AssistRecordsActivity.resumed ? 1 : 0);
        values.put("name", BuddyManager.getInstance().getBuddyDisplayName(packet.from));
        return resolver.insert(contentUri, values);
    }

    public static Cursor getAllRecords() {
        SnsProviderHelper.logError("getAllAssistRecords");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        return resolver.query(contentUri, null, null, null, "date DESC");
    }

    public static int deleteAllRecords() {
        SnsProviderHelper.logError("deleteAllAssistRecords");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        return resolver.delete(contentUri, null, null);
    }

    public static int deleteRecord(long date) {
        SnsProviderHelper.logError("deleteAssistRecord, date=" + date);
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        return resolver.delete(contentUri, "date=?", new String[] { String.valueOf(date) });
    }

    public static int markAllRead() {
        SnsProviderHelper.logError("markAllAssistRecordsRead");
        ContentResolver resolver = FamilyApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        return resolver.update(contentUri, values, "is_read=0", null);
    }
}
