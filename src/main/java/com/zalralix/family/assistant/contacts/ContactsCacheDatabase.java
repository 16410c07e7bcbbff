/*
 * Keeps a local SQLite cache of contact entries, one row per contact, tagged with the buddy it
 * belongs to and with sent, sent-time and checked flags. Rows are written one at a time or in a
 * single transaction per list, and read back per buddy as either the sent set or the unsent set.
 * Updates and deletes match rows by their integer id, and every per-entry write skips header
 * entries. Reads use SELECT * and index the cursor by position, so COLUMN_NAMES, the index fields
 * and the CREATE TABLE statement must keep the same column order.
 */
package com.zalralix.family.assistant.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

import java.util.ArrayList;
import java.util.List;

public final class ContactsCacheDatabase extends SQLiteOpenHelper {
    /**
     * Column names in table order; each *_INDEX field below is a position in this array and also
     * the cursor column position returned by SELECT *.
     */
    private static final String[] COLUMN_NAMES = {
        "id",
        "buddy_name",
        "name",
        "phone_number",
        "has_photo",
        "photo",
        "is_sent",
        "time_sent",
        "is_checked"
    };

    /**
     * Positions into COLUMN_NAMES and into cursor rows, e.g. PHOTO_INDEX 5 names the photo BLOB
     * column; two are assigned in the constructor rather than inline but still hold fixed values.
     */
    private final int BUDDY_NAME_INDEX;
    private final int HAS_PHOTO_INDEX = 4;
    private final int ID_INDEX = 0;
    private final int IS_CHECKED_INDEX = 8;
    private final int IS_SENT_INDEX = 6;
    private final int NAME_INDEX = 2;
    private final int PHONE_NUMBER_INDEX = 3;
    private final int PHOTO_INDEX = 5;
    private final int TIME_SENT_INDEX;

    public ContactsCacheDatabase(final Context context) {
        // Version 2 of contactsCacheDB; raising this number makes onUpgrade run on databases
        // created with a lower version.
        super(context, "contactsCacheDB", null, 2);
        this.BUDDY_NAME_INDEX = 1;
        this.TIME_SENT_INDEX = 7;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contactsCacheTable(id INTEGER PRIMARY KEY,buddy_name TEXT,name TEXT,phone_number TEXT,has_photo INTEGER,photo BLOB,is_sent INTEGER,time_sent INTEGER,is_checked INTEGER)");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Upgrading discards all cached rows rather than migrating them, then recreates the empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS contactsCacheTable");
        this.onCreate(db);
    }

    /**
     * Writes one non-header entry as a new row and closes the database afterwards; the id column
     * is not supplied, so SQLite assigns the INTEGER PRIMARY KEY.
     */
    final void insertContact(final ContactEntry contact) {
    	if ( contact.isHeader ) {
    		return;
    	}
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAMES[BUDDY_NAME_INDEX], contact.buddyId);
        contentValues.put(COLUMN_NAMES[NAME_INDEX], contact.name);
        contentValues.put(COLUMN_NAMES[PHONE_NUMBER_INDEX], contact.number);
        contentValues.put(COLUMN_NAMES[IS_SENT_INDEX], contact.isSent());
        contentValues.put(COLUMN_NAMES[TIME_SENT_INDEX], contact.timeSent);
        contentValues.put(COLUMN_NAMES[IS_CHECKED_INDEX], contact.isChecked());
        // A photo that is null or at most one byte long counts as no photo: has_photo becomes 0
        // and the photo column is left NULL.
        if ((contact.photo == null) || (contact.photo.length <= 1)) {
            contentValues.put(COLUMN_NAMES[HAS_PHOTO_INDEX], 0);
        }
        else {
            contentValues.put(COLUMN_NAMES[PHOTO_INDEX], contact.photo);
            contentValues.put(COLUMN_NAMES[HAS_PHOTO_INDEX], 1);
        }
        db.insert("contactsCacheTable", null, contentValues);
        db.close();
    }

    /**
     * Inserts every non-header entry of the list inside one transaction and casts each element to
     * ContactEntry, so the list must hold only those. If anything in the loop throws, the error is
     * logged in debug builds and every insert of this call is rolled back.
     */
    public final void insertContacts(final List contacts) {
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
        	for ( int i = 0; i < contacts.size(); i++ ) {
        		final ContactEntry contact = (ContactEntry) contacts.get(i);
        		if ( contact.isHeader ) {
        	    	continue;
        	    }
        		final ContentValues contentValues = new ContentValues();
        		contentValues.put(COLUMN_NAMES[BUDDY_NAME_INDEX], contact.buddyId);
        		contentValues.put(COLUMN_NAMES[NAME_INDEX], contact.name);
        		contentValues.put(COLUMN_NAMES[PHONE_NUMBER_INDEX], contact.number);
        		contentValues.put(COLUMN_NAMES[IS_SENT_INDEX], contact.isSent());
        		contentValues.put(COLUMN_NAMES[TIME_SENT_INDEX], contact.timeSent);
        		contentValues.put(COLUMN_NAMES[IS_CHECKED_INDEX], contact.isChecked());
        		if ( contact.photo == null || contact.photo.length <= 1 ) {
        			contentValues.put(COLUMN_NAMES[HAS_PHOTO_INDEX], 0);
        		} else {
        			contentValues.put(COLUMN_NAMES[PHOTO_INDEX], contact.photo);
        			contentValues.put(COLUMN_NAMES[HAS_PHOTO_INDEX], 1);
        		}
        		writableDatabase.insert("contactsCacheTable", null, contentValues);
        	}
        	// Reached only when the loop finishes; without it endTransaction rolls back every
        	// insert made by this call.
        	writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            if (FamilyApplication.isDebug) {
            	Log.e("ContactsCacheDatabaseHandler", "update all contacts error! " + e.getMessage());
            }
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Returns the rows of the given buddy whose is_sent is 1, newest time_sent first, each rebuilt
     * as a non-header ContactEntry carrying its row id. The list is empty when nothing matches.
     */
    public final List getSentContacts(final String buddyId) {
        final ArrayList<Object> list = new ArrayList<Object>();
        final String rawQuery = "SELECT  * FROM contactsCacheTable WHERE buddy_name IS ? AND is_sent is 1 ORDER BY time_sent DESC";
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final Cursor cursor = writableDatabase.rawQuery(rawQuery, new String[] { String.valueOf(buddyId) });
        // moveToFirst is false on an empty result, which leaves the list empty without entering
        // the loop.
        if (cursor.moveToFirst()) {
            do {
                final ContactEntry e = new ContactEntry(false);
                e.id = cursor.getInt(ID_INDEX);
                e.buddyId = cursor.getString(BUDDY_NAME_INDEX);
                e.name = cursor.getString(NAME_INDEX);
                e.number = cursor.getString(PHONE_NUMBER_INDEX);
                // getBlob yields null for rows saved without a photo, because the photo column is
                // only written when has_photo is 1.
                e.photo = cursor.getBlob(PHOTO_INDEX);
                if (cursor.getInt(IS_SENT_INDEX) == 1) {
                    e.setSent(true);
                }
                else {
                    e.setSent(false);
                }
                e.timeSent = cursor.getLong(TIME_SENT_INDEX);
                
                if ( cursor.getInt(IS_CHECKED_INDEX) == 1 ) {
                	e.setChecked(true);
                } else {
                	e.setChecked(false);
                }
                list.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();
        writableDatabase.close();
        return list;
    }

    /**
     * Uses the same row mapping as getSentContacts, but selects is_sent 0 with no guaranteed
     * order. The import task uses it to find cached rows to update instead of adding duplicates.
     */
    public final List getUnsentContacts(final String buddyId) {
        final ArrayList<Object> list = new ArrayList<Object>();
        final String rawQuery = "SELECT  * FROM contactsCacheTable WHERE buddy_name IS ? AND is_sent is 0";
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final Cursor cursor = writableDatabase.rawQuery(rawQuery, new String[] { String.valueOf(buddyId) });
        if (cursor.moveToFirst()) {
            do {
                final ContactEntry e = new ContactEntry(false);
                e.id = cursor.getInt(ID_INDEX);
                e.buddyId = cursor.getString(BUDDY_NAME_INDEX);
                e.name = cursor.getString(NAME_INDEX);
                e.number = cursor.getString(PHONE_NUMBER_INDEX);
                e.photo = cursor.getBlob(PHOTO_INDEX);
                if (cursor.getInt(IS_SENT_INDEX) == 1) {
                    e.setSent(true);
                }
                else {
                    e.setSent(false);
                }
                e.timeSent = cursor.getLong(TIME_SENT_INDEX);
                if ( cursor.getInt(IS_CHECKED_INDEX) == 1 ) {
                	e.setChecked(true);
                } else {
                	e.setChecked(false);
                }
                list.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();
        writableDatabase.close();
        return list;
    }

    /**
     * Deletes every cached row for all buddies. Any failure while opening the database or deleting
     * is swallowed, and the database is closed if it was opened.
     */
    public final void clearContacts() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if ( db == null ) {
                return;
            }
            db.execSQL("DELETE FROM contactsCacheTable");
        } catch (Exception ex) {
        }
        if ( db != null ) {
            db.close();
        }
    }

    /**
     * Overwrites the row whose id equals contact.id with all of the entry's fields and returns 0
     * whatever the outcome; a header entry or an id with no row changes nothing.
     */
    public final int updateContact(final ContactEntry contact) {
    	if ( contact.isHeader ) {
    		return 0;
    	}
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("buddy_name", contact.buddyId);
        contentValues.put("name", contact.name);
        contentValues.put("phone_number", contact.number);
        // When the entry has no usable photo, only has_photo is set to 0 and the photo column is
        // not written, so a BLOB stored earlier stays in the row.
        if ((contact.photo == null) || (contact.photo.length <= 1)) {
            contentValues.put("has_photo", 0);
        }
        else {
            contentValues.put("has_photo", 1);
            contentValues.put("photo", contact.photo);
        }
        if (contact.isSent()) {
            contentValues.put("is_sent", 1);
        }
        else {
            contentValues.put("is_sent", 0);
        }
        contentValues.put("time_sent", contact.timeSent);
        if (contact.isChecked()) {
            contentValues.put("is_checked", 1);
        }
        else {
            contentValues.put("is_checked", 0);
        }
        if (FamilyApplication.isDebug) {
	        Log.e("ContactsCacheDatabaseHandler", "updateContact => name: " + contact.name);
	    }
        if (FamilyApplication.isDebug) {
	        Log.e("ContactsCacheDatabaseHandler", "updateContact => isChecked: " + contact.isChecked());
	    }
        // The id either comes from a row read by the getters or was copied from a cached row by
        // the import task; an id that matches no row updates zero rows.
        writableDatabase.update("contactsCacheTable", contentValues, "id = ?", new String[] { String.valueOf(contact.id) });
        writableDatabase.close();
        return 0;
    }

    /**
     * Applies the same per-row update as updateContact to every non-header entry in one
     * transaction. If anything in the loop throws, the error is logged in debug builds and all
     * updates of this call are rolled back.
     */
    public final void updateContacts(final List contacts) {
    	final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
        	for ( int i = 0; i < contacts.size(); i++ ) {
        		final ContactEntry contact = (ContactEntry) contacts.get(i);
        		if ( contact.isHeader ) {
        	    	continue;
        	    }
        		final ContentValues contentValues = new ContentValues();
        		contentValues.put("buddy_name", contact.buddyId);
        		contentValues.put("name", contact.name);
        		contentValues.put("phone_number", contact.number);
        		if ( contact.photo == null || contact.photo.length <= 1 ) {
        			contentValues.put("has_photo", 0);
        		} else {
        			contentValues.put("has_photo", 1);
        			contentValues.put("photo", contact.photo);
        		}
        		if ( contact.isSent() ) {
	                contentValues.put("is_sent", 1);
	            } else {
	                contentValues.put("is_sent", 0);
	            }
        		contentValues.put("time_sent", contact.timeSent);
        		if ( contact.isChecked() ) {
	                contentValues.put("is_checked", 1);
	            } else {
	                contentValues.put("is_checked", 0);
	            }
        		writableDatabase.update("contactsCacheTable", contentValues, "id = ?", new String[] { String.valueOf(contact.id) });
        	}
        	writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            if (FamilyApplication.isDebug) {
            	Log.e("ContactsCacheDatabaseHandler", "update all contacts error! " + e.getMessage());
            }
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Removes the row keyed by the entry's id; header entries and ids with no row leave the table
     * unchanged.
     */
    public final void deleteContact(final ContactEntry contact) {
    	if ( contact.isHeader ) {
    		return;
    	}
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        writableDatabase.delete("contactsCacheTable", "id = ?", new String[] { String.valueOf(contact.id) });
        writableDatabase.close();
    }
}
