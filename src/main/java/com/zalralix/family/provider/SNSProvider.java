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

    private static SelectionBuilder buildSelection(Uri uri, String selection, String selectionArgs[], int i)
    {
        SelectionBuilder selectionbuilder = new SelectionBuilder();
        selectionbuilder.addClause(selection, selectionArgs);
        switch (i)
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

    private static String getIdFromUri(Uri uri)
    {
        return uri.getPathSegments().get(1);
    }

    private void notifyChangeForUri(Uri uri, int i)
    {
        Uri uri1;
        Long long1;
        switch (i)
        {
        case 1:
        case 2:
            uri1 = FamilyContract.familiesUri;
            if (i == 2)
                long1 = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                long1 = null;
            break;

        case 3:
        case 4:
            uri1 = AssistRecordsContract.contentUri;
            if (i == 4)
                long1 = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                long1 = null;
            break;

        case 5:
        case 6:
            uri1 = CommunicationRecords.COMMUNICATIONS_URI;
            if (i == 6)
                long1 = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                long1 = null;
            break;

        case 7:
        case 8:
            uri1 = TouchDetailsContract.touchDetailsUri;
            if (i == 8)
                long1 = Long.valueOf(Long.parseLong(getIdFromUri(uri)));
            else
                long1 = null;
            break;

        default:
            logDebug((new StringBuilder("updating unknown/invalid URI: ")).append(uri).toString());
            throw new UnsupportedOperationException((new StringBuilder("Cannot update URI: ")).append(uri).toString());
        }
        if (long1 != null)
            uri1 = ContentUris.withAppendedId(uri1, long1.longValue());
        getContext().getContentResolver().notifyChange(uri1, null);
    }

    private static void logDebug(String s)
    {
        if (FamilyApplication.isDebug)
            Log.e("SNSProvider", s);
    }

    public int bulkInsert(Uri uri, ContentValues values[])
    {
        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        sqlitedatabase.beginTransaction();
        try
        {
            String s;
            switch (uriMatcher.match(uri))
            {
            case 1:
                s = "families";
                break;

            case 3:
                s = "assist_records";
                break;

            case 5:
                s = "communications";
                break;

            case 7:
                s = "touch_details";
                break;

            default:
                s = null;
                break;
            }
            for (int i = 0; i < values.length; i++)
            {
                if (sqlitedatabase.insertOrThrow(s, null, values[i]) <= 0L)
                    throw new SQLException((new StringBuilder("Failed to insert row into ")).append(uri).toString());
            }

            sqlitedatabase.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        }
        finally
        {
            sqlitedatabase.endTransaction();
        }
    }

    public int delete(Uri uri, String selection, String selectionArgs[])
    {
        logDebug("delete");
        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        int i = uriMatcher.match(uri);
        SelectionBuilder selectionbuilder = buildSelection(uri, selection, selectionArgs, i);
        int j;
        switch (i)
        {
        case 1:
        case 2:
            j = sqlitedatabase.delete("families", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        case 3:
        case 4:
            j = sqlitedatabase.delete("assist_records", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        case 5:
        case 6:
            j = sqlitedatabase.delete("communications", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        case 7:
        case 8:
            j = sqlitedatabase.delete("touch_details", selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
            break;

        default:
            logDebug((new StringBuilder("deleting unknown/invalid URI: ")).append(uri).toString());
            throw new UnsupportedOperationException((new StringBuilder("Cannot delete URI: ")).append(uri).toString());
        }
        if (j > 0)
            notifyChangeForUri(uri, i);
        return j;
    }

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

    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        Uri uri1 = null;
        logDebug("insert");
        if (contentvalues.size() != 0)
        {
            String s = AppPreferences.getAccountName();
            if (s != null && !s.equals(""))
                contentvalues.put("uid", s);
            SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
            int i = uriMatcher.match(uri);
            long l;
            switch (i)
            {
            case 1:
                l = sqlitedatabase.insert("families", null, contentvalues);
                break;

            case 3:
                l = sqlitedatabase.insert("assist_records", null, contentvalues);
                break;

            case 5:
                l = sqlitedatabase.insert("communications", null, contentvalues);
                break;

            case 7:
                l = sqlitedatabase.insert("touch_details", null, contentvalues);
                break;

            default:
                logDebug((new StringBuilder("inserting unknown/invalid URI: ")).append(uri).toString());
                throw new UnsupportedOperationException((new StringBuilder("Cannot insert URI: ")).append(uri).toString());
            }
            if (l < 0L)
            {
                logDebug("couldn't insert into sns_provider database");
            } else
            {
                notifyChangeForUri(uri, i);
                uri1 = ContentUris.withAppendedId(uri, l);
            }
        }
        return uri1;
    }

    public boolean onCreate()
    {
        logDebug("onCreate");
        dbHelper = new SnsDatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        logDebug("query");
        SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
        int i = uriMatcher.match(uri);
        SelectionBuilder selectionbuilder = buildSelection(uri, selection, selectionArgs, i);
        Cursor cursor;
        switch (i)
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

    public int update(Uri uri, ContentValues contentvalues, String selection, String selectionArgs[])
    {
        logDebug("update");
        int i;
        if (contentvalues.size() == 0)
        {
            i = -1;
        } else
        {
            SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
            int j = uriMatcher.match(uri);
            SelectionBuilder selectionbuilder = buildSelection(uri, selection, selectionArgs, j);
            switch (j)
            {
            case 1:
            case 2:
                i = sqlitedatabase.update("families", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            case 3:
            case 4:
                i = sqlitedatabase.update("assist_records", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            case 5:
            case 6:
                i = sqlitedatabase.update("communications", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            case 7:
            case 8:
                i = sqlitedatabase.update("touch_details", contentvalues, selectionbuilder.selection.toString(), selectionbuilder.getSelectionArgs());
                break;

            default:
                logDebug((new StringBuilder("updating unknown/invalid URI: ")).append(uri).toString());
                throw new UnsupportedOperationException((new StringBuilder("Cannot update URI: ")).append(uri).toString());
            }
            if (i > 0)
                notifyChangeForUri(uri, j);
        }
        return i;
    }

    private static final UriMatcher uriMatcher;
    private SnsDatabaseHelper dbHelper;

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
