/*
 * A ContentProvider for four tables (families, assist_records, communications and touch_details)
 * stored through SnsDatabaseHelper. The static uriMatcher maps each table path to an odd code and
 * each "table/#" path to the next even code. query, update and delete use the code to pick the
 * table, and buildSelection adds an _id clause for the even codes. Inserts accept only whole-table
 * URIs and stamp the account name into uid. After a change, notifyChangeForUri tells observers of
 * the table's contract URI, or of that URI plus the row id.
 */
package com.zalralix.family.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.assistant.provider.SelectionBuilder;

public class SNSProvider extends ContentProvider
{

    public SNSProvider()
    {
    }

    /**
     * The caller's selection and arguments go in first, and the row-id clause is added after them
     * for single-row codes, so a single-row URI can only narrow the caller's filter.
     */
    private static SelectionBuilder buildSelection(Uri uri, String selection, String selectionArgs[], int match)
    {
        SelectionBuilder selectionbuilder = new SelectionBuilder();
        selectionbuilder.addClause(selection, selectionArgs);
        switch (match)
        {
        case 2:
        case 4:
        case 6:
        case 8:
            // single-row URIs are further restricted to the id in the path
            selectionbuilder.addClause("_id = ?", new String[] { getIdFromUri(uri) });
            break;
        default:
            break;
        }
        return selectionbuilder;
    }

    /**
     * For a URI whose path is "families/42", the segments are "families" and "42", so this returns
     * "42".
     */
    private static String getIdFromUri(Uri uri)
    {
        return uri.getPathSegments().get(1);
    }

    /**
     * Notifies the contract URI of the table and not the incoming URI. For example,
     * "touchDetails/12" (code 8) notifies TouchDetailsContract.touchDetailsUri with 12 appended,
     * while "touchDetails" (code 7) notifies the bare contract URI.
     */
    private void notifyChangeForUri(Uri uri, int match)
    {
        Uri notifyUri;
        Long rowId;
        switch (match)
        {
        case 1:
        case 2:
            notifyUri = FamilyContract.familiesUri;
            if (match == 2)
                rowId = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                rowId = null;
            break;

        case 3:
        case 4:
            notifyUri = AssistRecordsContract.contentUri;
            if (match == 4)
                rowId = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                rowId = null;
            break;

        case 5:
        case 6:
            notifyUri = CommunicationRecords.COMMUNICATIONS_URI;
            if (match == 6)
                rowId = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                rowId = null;
            break;

        case 7:
        case 8:
            notifyUri = TouchDetailsContract.touchDetailsUri;
            if (match == 8)
                rowId = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                rowId = null;
            break;

        // Unknown codes throw, so every caller must have matched the URI to one of the eight
        // codes.
        default:
            logDebug((new StringBuilder("updating unknown/invalid URI: ")).append(uri).toString());
            throw new UnsupportedOperationException((new StringBuilder("Cannot update URI: ")).append(uri).toString());
        }
        // rowId is set only for single-row codes, so whole-table changes notify without an id.
        if (rowId != null)
            notifyUri = ContentUris.withAppendedId(notifyUri, rowId.longValue());
        getContext().getContentResolver().notifyChange(notifyUri, null);
    }

    private static void logDebug(String s)
    {
        if (FamilyApplication.isDebug)
            Log.e("SNSProvider", s);
    }

    /**
     * All rows go in inside one transaction. If any insert throws, setTransactionSuccessful is
     * never reached and endTransaction in finally rolls back every row, so a caller gets either
     * all rows or an exception.
     */
    public int bulkInsert(Uri uri, ContentValues values[])
    {
        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        sqlitedatabase.beginTransaction();
        try
        {
            String table;
            switch (uriMatcher.match(uri))
            {
            case 1:
                table = "families";
                break;

            case 3:
                table = "assist_records";
                break;

            case 5:
                table = "communications";
                break;

            case 7:
                table = "touch_details";
                break;

            default:
                table = null;
                break;
            }
            // insertOrThrow already throws on failure; the check for a row id of zero or less is a
            // second guard that also aborts the whole batch.
            for (int i = 0; i < values.length; i++)
            {
                if (sqlitedatabase.insertOrThrow(table, null, values[i]) <= 0L)
                    throw new SQLException((new StringBuilder("Failed to insert row into ")).append(uri).toString());
            }

            sqlitedatabase.setTransactionSuccessful();
            // The notification goes to the URI exactly as passed in, not through
            // notifyChangeForUri. It is sent before endTransaction commits.
            getContext().getContentResolver().notifyChange(uri, null);
            // On success the count is always the array length, so an empty array returns 0 after
            // an empty transaction.
            return values.length;
        }
        finally
        {
            sqlitedatabase.endTransaction();
        }
    }

    /**
     * Returns the number of rows deleted. Observers are notified only when at least one row went,
     * so a delete that matches nothing sends no change.
     */
    public int delete(Uri uri, String selection, String selectionArgs[])
    {
        logDebug("delete");
        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        SelectionBuilder selectionbuilder = buildSelection(uri, selection, selectionArgs, match);
        int count;
        switch (match)
        {
        case 1:
        case 2:
            count = sqlitedatabase.delete("families", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        case 3:
        case 4:
            count = sqlitedatabase.delete("assist_records", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        case 5:
        case 6:
            count = sqlitedatabase.delete("communications", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        case 7:
        case 8:
            count = sqlitedatabase.delete("touch_details", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        default:
            logDebug((new StringBuilder("deleting unknown/invalid URI: ")).append(uri).toString());
            throw new UnsupportedOperationException((new StringBuilder("Cannot delete URI: ")).append(uri).toString());
        }
        if (count > 0)
            notifyChangeForUri(uri, match);
        return count;
    }

    /**
     * Whole-table codes return a "cursor.dir" type and single-row codes a "cursor.item" type for
     * the same table.
     */
    public String getType(Uri uri)
    {
        logDebug("getType");
        String s;
        switch (uriMatcher.match(uri))
        {
        case 1:
            s = "vnd.zalralix.cursor.dir/sns.families";
            break;

        case 2:
            s = "vnd.zalralix.cursor.item/sns.families";
            break;

        case 3:
            s = "vnd.zalralix.cursor.dir/sns.assist.records";
            break;

        case 4:
            s = "vnd.zalralix.cursor.item/sns.assist.records";
            break;

        case 5:
            s = "vnd.zalralix.cursor.dir/sns.communications";
            break;

        case 6:
            s = "vnd.zalralix.cursor.item/sns.communications";
            break;

        case 7:
            s = "vnd.zalralix.cursor.dir/sns.touchDetails";
            break;

        case 8:
            s = "vnd.zalralix.cursor.item/sns.touchDetails";
            break;

        default:
            logDebug((new StringBuilder("calling getType on an unknown URI: ")).append(uri).toString());
            throw new IllegalArgumentException((new StringBuilder("Unknown URI: ")).append(uri).toString());
        }
        return s;
    }

    /**
     * Empty values return null without opening the database. Otherwise uid is set from the stored
     * account name when it is non-empty, replacing any uid the caller gave. Single-row URIs fall
     * to the default branch and throw.
     */
    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        Uri newUri = null;
        logDebug("insert");
        if (contentvalues.size() != 0)
        {
            String accountName = AppPreferences.getAccountName();
            if (accountName != null && !accountName.equals(""))
                contentvalues.put("uid", accountName);
            SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
            int match = uriMatcher.match(uri);
            long rowId;
            switch (match)
            {
            case 1:
                rowId = sqlitedatabase.insert("families", null, contentvalues);
                break;

            case 3:
                rowId = sqlitedatabase.insert("assist_records", null, contentvalues);
                break;

            case 5:
                rowId = sqlitedatabase.insert("communications", null, contentvalues);
                break;

            case 7:
                rowId = sqlitedatabase.insert("touch_details", null, contentvalues);
                break;

            default:
                logDebug((new StringBuilder("inserting unknown/invalid URI: ")).append(uri).toString());
                throw new UnsupportedOperationException((new StringBuilder("Cannot insert URI: ")).append(uri).toString());
            }
            // SQLiteDatabase.insert returns -1 on failure, which leaves the result null and sends
            // no notification.
            if (rowId < 0L)
            {
                logDebug("couldn't insert into sns_provider database");
            } else
            {
                notifyChangeForUri(uri, match);
                // The new row id is appended to the URI that was passed in, so inserting into
                // "families" as row 7 returns "families/7".
                newUri = ContentUris.withAppendedId(uri, rowId);
            }
        }
        return newUri;
    }

    /**
     * Only creates the helper; the database itself is opened lazily by the first call that asks
     * for it.
     */
    public boolean onCreate()
    {
        logDebug("onCreate");
        dbHelper = new SnsDatabaseHelper(getContext());
        return true;
    }

    /**
     * Opens the readable database and filters with the same selection that delete and update use,
     * so a single-row URI returns at most the row with that id.
     */
    public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        logDebug("query");
        SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
        int match = uriMatcher.match(uri);
        SelectionBuilder selectionbuilder = buildSelection(uri, selection, selectionArgs, match);
        Cursor cursor;
        switch (match)
        {
        case 1:
        case 2:
            cursor = sqlitedatabase.query("families", projection, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs(), null, null, sortOrder);
            break;

        case 3:
        case 4:
            cursor = sqlitedatabase.query("assist_records", projection, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs(), null, null, sortOrder);
            break;

        case 5:
        case 6:
            cursor = sqlitedatabase.query("communications", projection, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs(), null, null, sortOrder);
            break;

        case 7:
        case 8:
            cursor = sqlitedatabase.query("touch_details", projection, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs(), null, null, sortOrder);
            break;

        default:
            logDebug((new StringBuilder("querying unknown URI: ")).append(uri).toString());
            throw new IllegalArgumentException((new StringBuilder("Unknown URI: ")).append(uri).toString());
        }
        if (cursor != null)
        {
            // The cursor watches the URI that was queried. It is refreshed by notifications on
            // that URI or its descendants, which includes the contract URIs passed to notifyChange
            // when they share this authority and path.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            logDebug((new StringBuilder("created cursor ")).append(cursor).append(" on behalf of ").append(Binder.getCallingPid()).toString());
        } else
        {
            logDebug("query failed in sns_provider database");
        }
        return cursor;
    }

    public void shutdown()
    {
        dbHelper.close();
        super.shutdown();
    }

    /**
     * Empty values return -1 without opening the database, which callers can tell apart from 0
     * rows matched. As with delete, observers are notified only when count is positive.
     */
    public int update(Uri uri, ContentValues contentvalues, String selection, String selectionArgs[])
    {
        logDebug("update");
        int count;
        if (contentvalues.size() == 0)
        {
            count = -1;
        } else
        {
            SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
            int match = uriMatcher.match(uri);
            SelectionBuilder selectionbuilder = buildSelection(uri, selection, selectionArgs, match);
            switch (match)
            {
            case 1:
            case 2:
                count = sqlitedatabase.update("families", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            case 3:
            case 4:
                count = sqlitedatabase.update("assist_records", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            case 5:
            case 6:
                count = sqlitedatabase.update("communications", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            case 7:
            case 8:
                count = sqlitedatabase.update("touch_details", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            default:
                logDebug((new StringBuilder("updating unknown/invalid URI: ")).append(uri).toString());
                throw new UnsupportedOperationException((new StringBuilder("Cannot update URI: ")).append(uri).toString());
            }
            if (count > 0)
                notifyChangeForUri(uri, match);
        }
        return count;
    }

    private static final UriMatcher uriMatcher;
    private SnsDatabaseHelper dbHelper;

    /**
     * Codes 1, 3, 5 and 7 are whole tables and 2, 4, 6 and 8 are single rows with a numeric id;
     * every switch in this class depends on this pairing.
     */
    static 
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zalralix.sns_provider", "families", 1);
        uriMatcher.addURI("com.zalralix.sns_provider", "families/#", 2);
        uriMatcher.addURI("com.zalralix.sns_provider", "assistRecords", 3);
        uriMatcher.addURI("com.zalralix.sns_provider", "assistRecords/#", 4);
        uriMatcher.addURI("com.zalralix.sns_provider", "communications", 5);
        uriMatcher.addURI("com.zalralix.sns_provider", "communications/#", 6);
        uriMatcher.addURI("com.zalralix.sns_provider", "touchDetails", 7);
        uriMatcher.addURI("com.zalralix.sns_provider", "touchDetails/#", 8);
    }
}
