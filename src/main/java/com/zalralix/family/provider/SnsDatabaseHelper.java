package com.zalralix.family.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

final class SnsDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    SnsDatabaseHelper(Context context) {
        super(context, "zalralix_sns.db", null, DATABASE_VERSION);
    }

    private static void log(String message) {
        if (FamilyApplication.isDebug) {
            Log.e("SnsDbHelper", message);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        log("onCreate");
        db.execSQL("CREATE TABLE families(" +
                "_id INTEGER PRIMARY KEY, " +
                "uid TEXT DEFAULT NULL, " +
                "account TEXT DEFAULT NULL, " +
                "name TEXT DEFAULT NULL, " +
                "photo BLOB, " +
                "birthday TEXT DEFAULT NULL, " +
                "vhash TEXT DEFAULT NULL, " +
                "roster_type INTEGER DEFAULT 0, " +
                "emergency_type INTEGER DEFAULT 0, " +
                "presence_type INTEGER DEFAULT 0, " +
                "contact_name TEXT DEFAULT NULL, " +
                "contact_photo BLOB, " +
                "latitude REAL DEFAULT 0, " +
                "longitude REAL DEFAULT 0, " +
                "structured_location TEXT DEFAULT NULL, " +
                "peer_resource TEXT DEFAULT NULL);");
        db.execSQL("CREATE TABLE assist_records(" +
                "_id INTEGER PRIMARY KEY, " +
                "number TEXT DEFAULT NULL, " +
                "action INTEGER DEFAULT 0, " +
                "option INTEGER DEFAULT 0, " +
                "date BIGINT DEFAULT 0, " +
                "is_read INTEGER DEFAULT 0, " +
                "name TEXT DEFAULT NULL, " +
                "uid TEXT DEFAULT NULL);");
        db.execSQL("CREATE TABLE communications(" +
                "_id INTEGER PRIMARY KEY, " +
                "uid TEXT DEFAULT NULL, " +
                "assist_from TEXT DEFAULT NULL, " +
                "assist_to TEXT DEFAULT NULL, " +
                "type INTEGER DEFAULT 0, " +
                "direction INTEGER DEFAULT 0, " +
                "mimetype INTEGER DEFAULT 0, " +
                "pay_load TEXT DEFAULT NULL, " +
                "download_id BIGINT DEFAULT 0, " +
                "is_wifi_only INTEGER DEFAULT 0, " +
                "storage_path TEXT DEFAULT NULL, " +
                "date BIGINT DEFAULT 0, " +
                "transfer_status INTEGER DEFAULT 0, " +
                "packet_id TEXT DEFAULT NULL, " +
                "receipt_status TEXT DEFAULT NULL, " +
                "is_read INTEGER DEFAULT 1, " +
                "touch_number TEXT DEFAULT NULL);");
        db.execSQL("CREATE TABLE touch_details(" +
                "_id INTEGER PRIMARY KEY, " +
                "uid TEXT DEFAULT NULL, " +
                "touch_from TEXT DEFAULT NULL, " +
                "touch_to TEXT DEFAULT NULL, " +
                "direction INTEGER DEFAULT 0, " +
                "date BIGINT DEFAULT 0, " +
                "storage_path TEXT DEFAULT NULL, " +
                "transfer_status INTEGER DEFAULT 0, " +
                "packet_id TEXT DEFAULT NULL, " +
                "receipt_status TEXT DEFAULT NULL, " +
                "is_read INTEGER DEFAULT 0);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("onUpgrade " + oldVersion + " -> " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS families");
        db.execSQL("DROP TABLE IF EXISTS assist_records");
        db.execSQL("DROP TABLE IF EXISTS communications");
        db.execSQL("DROP TABLE IF EXISTS touch_details");
        onCreate(db);
    }
}
