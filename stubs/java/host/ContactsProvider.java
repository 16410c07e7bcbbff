// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric lacks:
// raw contacts and their data rows in SQLite, with the phone, phone-filter, phone-lookup and photo views the app reads.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private static final String MIME_NAME = "vnd.android.cursor.item/name";
    private static final String MIME_PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String MIME_PHOTO = "vnd.android.cursor.item/photo";
    private static final String[] DATA_COLUMNS = {
        "raw_contact_id", "mimetype", "data1", "data2", "data3", "data15"
    };

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int PHONES = 5;
    private static final int PHONES_FILTER = 6;
    private static final int PHONE_LOOKUP = 7;
    private static final int CONTACT_PHOTO = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    /** One row per phone number, with its contact's name and photo row id. */
    private static final String PHONE_VIEW = "(SELECT d._id AS _id, r.contact_id AS contact_id,"
            + " d.raw_contact_id AS raw_contact_id,"
            + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + MIME_NAME + "') AS display_name,"
            + " d.data1 AS data1, d.data1 AS number, d.data2 AS data2, d.data2 AS type, d.data15 AS data15,"
            + " (SELECT p._id FROM data p WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = '" + MIME_PHOTO + "') AS photo_id,"
            + " CAST(r.contact_id AS TEXT) AS lookup, NULL AS photo_uri,"
            + " replace(replace(replace(replace(replace(d.data1, ' ', ''), '-', ''), '+', ''), '(', ''), ')', '') AS normalized"
            + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE d.mimetype = '" + MIME_PHONE + "')";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host_contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String normalize(String number) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c != ' ' && c != '-' && c != '+' && c != '(' && c != ')') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String columns(String[] projection) {
        return projection == null ? "*" : TextUtils.join(", ", projection);
    }

    private static String[] concat(String[] args, String extra) {
        ArrayList<String> list = new ArrayList<String>();
        if (args != null) {
            for (String a : args) {
                list.add(a);
            }
        }
        list.add(extra);
        return list.toArray(new String[list.size()]);
    }

    private Cursor select(String from, String[] projection, String selection, String[] args, String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns(projection)).append(" FROM ").append(from);
        if (!TextUtils.isEmpty(selection)) {
            sql.append(" WHERE ").append(selection);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            // the platform's LOCALIZED collator is not registered on this SQLite
            sql.append(" ORDER BY ").append(sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE"));
        }
        return helper.getReadableDatabase().rawQuery(sql.toString(), args);
    }

    private static String and(String selection, String clause) {
        return TextUtils.isEmpty(selection) ? clause : "(" + selection + ") AND " + clause;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS:
            c = select("raw_contacts", projection, selection, selectionArgs, sortOrder);
            break;
        case DATA:
            c = select("data", projection, selection, selectionArgs, sortOrder);
            break;
        case DATA_ID:
            c = select("data", projection, and(selection, "_id = ?"),
                    concat(selectionArgs, uri.getLastPathSegment()), sortOrder);
            break;
        case PHONES:
            c = select(PHONE_VIEW, projection, selection, selectionArgs, sortOrder);
            break;
        case PHONES_FILTER:
        case PHONE_LOOKUP: {
            String number = normalize(uri.getLastPathSegment());
            String[] lookupProjection = projection;
            if (lookupProjection == null) {
                lookupProjection = MATCHER.match(uri) == PHONE_LOOKUP
                        ? new String[] { "contact_id AS _id", "display_name", "photo_id", "lookup", "photo_uri", "number", "type" }
                        : new String[] { "_id", "contact_id", "raw_contact_id", "display_name", "data1", "data2", "data15", "photo_id", "lookup" };
            } else if (MATCHER.match(uri) == PHONE_LOOKUP) {
                // phone_lookup rows are contacts: their _id is the contact id
                lookupProjection = new String[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    lookupProjection[i] = "_id".equals(projection[i]) ? "contact_id AS _id" : projection[i];
                }
            }
            c = select(PHONE_VIEW, lookupProjection, and(selection, "normalized = ?"),
                    concat(selectionArgs, number), sortOrder);
            break;
        }
        case CONTACT_PHOTO: {
            String contactId = uri.getPathSegments().get(1);
            c = select("(SELECT d.* FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                    + " WHERE r.contact_id = " + Long.parseLong(contactId) + " AND d.mimetype = '" + MIME_PHOTO + "')",
                    projection, selection, selectionArgs, sortOrder);
            break;
        }
        default:
            return null;
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS: {
            ContentValues v = new ContentValues();
            if (values != null) {
                v.put("account_type", values.getAsString("account_type"));
                v.put("account_name", values.getAsString("account_name"));
            }
            id = db.insert("raw_contacts", null, v);
            ContentValues cid = new ContentValues();
            cid.put("contact_id", id);
            db.update("raw_contacts", cid, "_id = ?", new String[] { String.valueOf(id) });
            break;
        }
        case DATA: {
            ContentValues v = new ContentValues();
            for (String key : DATA_COLUMNS) {
                if (values != null && values.containsKey(key)) {
                    if ("data15".equals(key)) {
                        v.put(key, values.getAsByteArray(key));
                    } else {
                        v.put(key, values.getAsString(key));
                    }
                }
            }
            id = db.insert("data", null, v);
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        notifyChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS:
        case RAW_CONTACT_ID: {
            if (MATCHER.match(uri) == RAW_CONTACT_ID) {
                selection = and(selection, "_id = ?");
                selectionArgs = concat(selectionArgs, uri.getLastPathSegment());
            }
            String where = TextUtils.isEmpty(selection) ? "" : " WHERE " + selection;
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts" + where + ")",
                    selectionArgs == null ? new Object[0] : selectionArgs);
            count = db.delete("raw_contacts", selection, selectionArgs);
            break;
        }
        case DATA:
            count = db.delete("data", selection, selectionArgs);
            break;
        case DATA_ID:
            count = db.delete("data", and(selection, "_id = ?"), concat(selectionArgs, uri.getLastPathSegment()));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
        case DATA:
            count = db.update("data", values, selection, selectionArgs);
            break;
        case DATA_ID:
            count = db.update("data", values, and(selection, "_id = ?"), concat(selectionArgs, uri.getLastPathSegment()));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    private void notifyChanged() {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(AUTHORITY_URI, null);
            context.getContentResolver().notifyChange(Uri.withAppendedPath(AUTHORITY_URI, "contacts"), null);
            context.getContentResolver().notifyChange(Uri.withAppendedPath(AUTHORITY_URI, "raw_contacts"), null);
            context.getContentResolver().notifyChange(Uri.withAppendedPath(AUTHORITY_URI, "data"), null);
            // the platform passes a change on to the views below it; Robolectric's resolver does not
            context.getContentResolver().notifyChange(Uri.withAppendedPath(AUTHORITY_URI, "data/phones"), null);
        }
    }
}
