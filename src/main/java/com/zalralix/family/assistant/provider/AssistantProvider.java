package com.zalralix.family.assistant.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.AppPreferences;

public class AssistantProvider extends ContentProvider {
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistWeathers", 1);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistWeathers/#", 2);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistContacts", 3);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistContacts/#", 4);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistLocTrackings", 5);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistLocTrackings/#", 6);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistAppManage", 7);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistAppManage/#", 8);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistFileManage", 9);
    uriMatcher.addURI(
        "com.zalralix.family.assistant", "assistFileManage/#", 10);
  }
  private AssistantDatabaseHelper dbHelper;

  private static SelectionBuilder buildSelection(Uri uri, String selection,
                                                 String selectionArgs[],
                                                 int match) {
    SelectionBuilder builder = new SelectionBuilder();
    builder.addClause(selection, selectionArgs);
    switch (match) {
      default:
        break;

      case 2: 
      case 4: 
      case 6: 
      case 8: 
      case 10: 
        builder.addClause("_id = ?", new String[] {
          getRowId(uri)
        });
        break;
    }
    return builder;
  }

  private static String getRowId(Uri uri) {
    return uri.getPathSegments().get(1);
  }

  private void notifyUriChanged(Uri uri, int uriMatch) {
    Uri baseUri = null;
    Long rowId = null;
    switch (uriMatch) {
    case 1:
    case 2:
    	baseUri = WeatherTable.ASSIST_WEATHERS_URI;
    	rowId = null;
    	if(uriMatch == 2) {
    		rowId = Long.parseLong(getRowId(uri));
    	}
    	break;
    case 3:
    case 4:
    	baseUri = AssistantContactsUri.contentUri;
    	rowId = null;
    	if(uriMatch == 4) {
    		rowId = Long.parseLong(getRowId(uri));
    	}
    	break;
    case 5:
    case 6:
    	baseUri = AssistantLocTrackingUri.contentUri;
    	rowId = null;
    	if(uriMatch ==6) {
    		rowId = Long.valueOf(Long.parseLong(getRowId(uri)));
    	}
    	break;
    case 7: 
    case 8:
        baseUri = UpgradeAppProvider.appManageUri;
        rowId = null;
        if(uriMatch == 8) {
            rowId = Long.parseLong(getRowId(uri));
        }
    	break;
    case 9:
    case 10:
    	baseUri = AssistantFileUri.contentUri;
    	rowId = null;
    	if(uriMatch == 10) {
    		rowId = Long.parseLong(getRowId(uri));
    	}
    	break;
    default:
        log((new StringBuilder()).append("updating unknown/invalid URI: ").append(uri).toString());
        throw new UnsupportedOperationException((new StringBuilder()).append("Cannot update URI: ").append(uri).toString());
    }
    
    Uri baseUri_temp = baseUri;
    if(rowId != null) {
    	baseUri_temp = ContentUris.withAppendedId(baseUri, rowId.longValue());
    }
   getContext().getContentResolver().notifyChange(baseUri_temp, null);
  }
  
  private static void log(String message) {
	    if (FamilyApplication.isDebug) {
	      Log.e("AssistantProvider", message);
	    }
	  }
  
public int bulkInsert(Uri uri, ContentValues values[]) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.beginTransaction();
	    String table = null;
	    int i = uriMatcher.match(uri);
	    switch (i) {
        default:
            break;
        case 1:
        	table = "assist_weather";
            break;
        case 3:
        	table = "assist_contacts";
        	break;
        case 5:
        	table = "assist_loc_trackings";
        	break;
        case 7:
            table = "assist_app_manage";
            break;
        case 9:
            table = "assist_file_manage";
            break;
        }
	    
	    try {
	      for(ContentValues value : values) {
	    		
	    	long id = db.insertOrThrow(table, null, value);
	    	if(id <= 0L) {
	    		throw new SQLException((new StringBuilder())
                        .append("Failed to insert row into ").append(uri).toString());
	    	}
	      }
	
	      db.setTransactionSuccessful();
	      getContext().getContentResolver().notifyChange(uri, null);
	      return values.length;
	    } finally {
	      db.endTransaction();
	    }
	  }

  public int delete(Uri uri, String selection, String selectionArgs[]) {
    int ret = 0;
    log("delete");

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int match = uriMatcher.match(uri);
    SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
    switch (match) {
	    case 1: 
	    case 2: 
	    	ret = db.delete("assist_weather", builder.selection.toString(), builder.getSelectionArgs());
	    	break;
	
	    case 3: 
	    case 4: 
	        ret = db.delete("assist_contacts", builder.selection.toString(), builder.getSelectionArgs());
	        break;
	
	    case 5: 
	    case 6: 
	    	ret = db.delete("assist_loc_trackings", builder.selection.toString(), builder.getSelectionArgs());
	    	break;
	    case 7: 
	    case 8: 
	    	ret = db.delete("assist_app_manage", builder.selection.toString(), builder.getSelectionArgs());
        	break;
        case 9: 
	    case 10: 
	    	ret = db.delete("assist_file_manage", builder.selection.toString(), builder.getSelectionArgs());
        	break;
	    default:
	        log((new StringBuilder()).append("deleting unknown/invalid URI: ").append(uri).toString());
	        throw new UnsupportedOperationException((new StringBuilder()).append("Cannot delete URI: ").append(uri).toString());
    }
    
    if(ret > 0) {
    	notifyUriChanged(uri, match);
    }
    
    return ret;
  }

  public String getType(Uri uri) {
    return null;
  }

  public Uri insert(Uri uri, ContentValues values) {
    Uri insertUri = null;
    log("insert");
    int size = values.size();
    if (size != 0) {
    	long id = 0L;
    	String account = AppPreferences.getAccountName();
        if(!TextUtils.isEmpty(account))
        	values.put("uid", account);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriMatch = uriMatcher.match(uri);
        switch (uriMatch) {
        case 1: 
        	id = db.insert("assist_weather", null, values);
        	break;
        case 3:
        	id = db.insert("assist_contacts", null, values);
        	break;
        case 5: 
        	id = db.insert("assist_loc_trackings", null, values);
        	break;

        case 7: 
        	id = db.insert("assist_app_manage", null, values);
        	break;
        case 9: 
            id = db.insert("assist_file_manage", null, values);
            break;
         default:
            log((new StringBuilder()).append("inserting unknown/invalid URI: ").append(uri).toString());
	        throw new UnsupportedOperationException((new StringBuilder()).append("Cannot insert URI: ").append(uri).toString());
        }     
        
        if(id < 0L) {
        	log("couldn't insert into assistant_provider database");
        }
        else {
        	notifyUriChanged(uri, uriMatch);
        	insertUri = ContentUris.withAppendedId(uri, id);
        }
    }
    
    return insertUri;
  }

  public boolean onCreate() {
    dbHelper = new AssistantDatabaseHelper(getContext());
    return dbHelper != null;
  }

  public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[],
                      String sortOrder) {
	  
    Cursor cursor = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    int match = uriMatcher.match(uri);
    SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
    switch (match) {
    case 1: 
    case 2: 
    	cursor = db.query("assist_weather", projection, builder.selection.toString(), builder.getSelectionArgs(), null, null, sortOrder);
    	break;
    case 3: 
    case 4: 
    	cursor = db.query("assist_contacts", projection, builder.selection.toString(), builder.getSelectionArgs(), null, null, sortOrder);
    	break;
    case 5: 
    case 6: 
        cursor = db.query("assist_loc_trackings", projection, builder.selection.toString(), builder.getSelectionArgs(), null, null, sortOrder);
        break;
    case 7: 
    case 8: 
        cursor = db.query("assist_app_manage", projection, builder.selection.toString(), builder.getSelectionArgs(), null, null, sortOrder);
        break;
    case 9: 
    case 10: 
        cursor = db.query("assist_file_manage", projection, builder.selection.toString(), builder.getSelectionArgs(), null, null, sortOrder);
        break;
    default:
        log((new StringBuilder()).append("querying unknown URI: ").append(uri).toString());
        throw new IllegalArgumentException((new StringBuilder()).append("Unknown URI: ").append(uri).toString());
    }
    
	if (cursor != null) {
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		log((new StringBuilder()).append("created cursor ").append(cursor).append(" on behalf of ").append(Binder.getCallingPid()).toString());
	} else {
	    log("query failed in sns_provider database");
	}
		    
    return cursor;
  }

  public void shutdown() {
    dbHelper.close();
    super.shutdown();
  }

  public int update(Uri uri, ContentValues values, String selection, String selectionArgs[]) {
    int ret = 0;
    log("update");
    int size = values.size();
    if (size == 0) {
	    ret = -1;
    }
    else{    
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int match = uriMatcher.match(uri);
	    SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
	    switch (match) {
		    case 1: 
		    case 2: 
		    	ret = db.update("assist_weather", values, builder.selection.toString(), builder.getSelectionArgs());
		    	break;
		
		    case 3: 
		    case 4: 
			    ret = db.update("assist_contacts", values, builder.selection.toString(), builder.getSelectionArgs());
			    break;
		
		    case 5: 
		    case 6: 
		    	ret = db.update("assist_loc_trackings", values, builder.selection.toString(), builder.getSelectionArgs());
		        break;
		    case 7: 
		    case 8: 
		    	ret = db.update("assist_app_manage", values, builder.selection.toString(), builder.getSelectionArgs());
		        break;
		    case 9: 
		    case 10: 
		    	ret = db.update("assist_file_manage", values, builder.selection.toString(), builder.getSelectionArgs());
		        break;
		    default:
			    log((new StringBuilder()).append("updating unknown/invalid URI: ").append(uri).toString());
			    throw new UnsupportedOperationException((new StringBuilder()).append("Cannot update URI: ").append(uri).toString());
	    }
	    
	    if(ret > 0) {
	    	notifyUriChanged(uri, match);
	    }
    }
    
    return ret;
  }

}
