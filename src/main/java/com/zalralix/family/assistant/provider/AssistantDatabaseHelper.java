package com.zalralix.family.assistant.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

final class AssistantDatabaseHelper extends SQLiteOpenHelper {
  private static final int DATABASE_VERSION = 8;

  AssistantDatabaseHelper(Context context) {
    super(context, "zalralix_assistant.db", null, DATABASE_VERSION);
  }

  private static void log(String message) {
    if (FamilyApplication.isDebug) {
      Log.e("AssistantDbHelper", message);
    }
  }

  public final void onCreate(SQLiteDatabase db) {
    log("onCreate");
    onUpgrade(db, 0, DATABASE_VERSION);
  }

  public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
  }

  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Versions before 6, or a newer schema than this code knows, start from 6
    if (oldVersion < 6) {
      oldVersion = 6;
    } else if (oldVersion > newVersion) {
      oldVersion = 6;
    }
    
    for(int i = oldVersion + 1; i <= newVersion; ++i) {
    	switch(i) {
    	case 7:
    		db.execSQL("DROP TABLE IF EXISTS assist_weather");
    		log("---createTableWeather called");
    		db.execSQL("Create table assist_weather( _id INTEGER PRIMARY KEY, uid TEXT DEFAULT NULL, family_account TEXT DEFAULT NULL, cityid TEXT DEFAULT NULL, city TEXT DEFAULT NULL,weather TEXT DEFAULT NULL,temp TEXT DEFAULT NULL,temp1 TEXT DEFAULT NULL,temp2 TEXT DEFAULT NULL,img TEXT DEFAULT NULL,img1 INTEGER,img2 INTEGER,wd TEXT DEFAULT NULL,ws TEXT DEFAULT NULL,sd TEXT DEFAULT NULL,aqi INTEGER,pm25 TEXT DEFAULT NULL,pm10 TEXT DEFAULT NULL,so2 TEXT DEFAULT NULL,no2 TEXT DEFAULT NULL,time TEXT DEFAULT NULL,ptime TEXT DEFAULT NULL,update_time BIGINT,city_correct INT,w6_date_1 TEXT DEFAULT NULL,w6_weather TEXT DEFAULT NULL,w6_weather_n TEXT DEFAULT NULL,w6_img TEXT DEFAULT NULL,w6_temp TEXT DEFAULT NULL,w6_wind TEXT DEFAULT NULL);");
    		break;
    		
    	case 8:
    		db.execSQL("DROP TABLE IF EXISTS assist_app_manage");
    		db.execSQL("Create table assist_app_manage(" +
    				"_id INTEGER PRIMARY KEY, " +
    				"uid TEXT DEFAULT NULL, " +
    				"family_account TEXT DEFAULT NULL, "+
    				"app_title TEXT DEFAULT NULL, "+
    				"app_name TEXT DEFAULT NULL, "+
    				"app_type TEXT DEFAULT NULL, "+
    				"app_test_type INTEGER DEFAULT 0, "+
    				"apk_brand TEXT DEFAULT NULL, "+
    				"apk_mode TEXT DEFAULT NULL, "+
    				"pkg_name TEXT DEFAULT NULL, "+
    				"ver_name TEXT DEFAULT NULL, "+
    				"ver_code INTEGER DEFAULT 0, "+
    				"ver_code_min INTEGER DEFAULT 0, "+
    				"ver_code_cur INTEGER DEFAULT 0, "+
    				"ver_name_cur TEXT DEFAULT NULL, "+
    				"ver_pic TEXT DEFAULT NULL, "+
    				"ver_large_pics TEXT DEFAULT NULL, "+
    				"ver_rls_time TEXT DEFAULT NULL, "+
    				"ver_desp TEXT DEFAULT NULL, "+
    				"full_apk_url TEXT DEFAULT NULL, "+
    				"full_apk_size INTEGER DEFAULT 0, "+
    				"full_apk_path TEXT DEFAULT NULL, "+
    				"full_apk_md5 TEXT DEFAULT NULL, "+
    				"min_sdk TEXT DEFAULT NULL, "+
    				"signature TEXT DEFAULT NULL, "+
    				"igonre_end_time BIGINT DEFAULT 0, "+
    				"igonre_time_count INTEGER DEFAULT 0, "+
    				"diff_file_url TEXT DEFAULT NULL, "+
    				"diff_file_size INTEGER DEFAULT 0, "+
    				"diff_file_path TEXT DEFAULT NULL, "+
    				"diff_file_md5 TEXT DEFAULT NULL, "+
    				"old_md5 TEXT DEFAULT NULL, "+
    				"download_id BIGINT DEFAULT 0, "+
    				"download_wifi_only INTEGER DEFAULT 0, "+
    				"state TEXT DEFAULT NULL "+
    				");");
    		break;
    	default:
    		log((new StringBuilder()).append("Don't know how to upgrade to ").append(i).toString());
    		
    	}
    	
    }
  
  }
}
