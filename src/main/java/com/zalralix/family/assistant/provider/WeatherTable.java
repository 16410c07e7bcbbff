/*
 * Helpers around the assistWeathers content URI, which holds one weather row per family_account.
 * Writers upsert into that row, and readers map its columns into WeatherInfo. refreshWeather
 * resolves a location to a city, stores the city, and decides whether to start UpdateWeatherTask
 * or reuse the cached weather. requestWeather runs FetchWeatherTask on a new thread. loadCityInfo
 * reads the same table straight through the database helper instead of the content provider.
 */
package com.zalralix.family.assistant.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.assistant.weather.CityFinder;
import com.zalralix.family.assistant.weather.CityInfo;
import com.zalralix.family.xmpp.BuddyManager;

public final class WeatherTable implements BaseColumns {
	/**
	 * Every query and update in this package filters this URI by family_account.
	 */
	public static final Uri ASSIST_WEATHERS_URI = Uri.withAppendedPath(AssistantContract.baseUri,
			"/assistWeathers");

    /**
     * Queries first, then updates every matching row or inserts a new one. The row URI is built
     * from the first match's _id, or the insert result is returned. It returns null if anything
     * throws. On insert, family_account is added to the caller's ContentValues.
     */
    public static Uri upsertWeather(String account, ContentValues v) {
        Context context = FamilyApplication.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        Cursor c = null;

        String where = "family_account=?";
        try {
            String[] selectionArgs = new String[] { account };
            c = contentResolver.query(ASSIST_WEATHERS_URI, null,
                    where, selectionArgs, null);
            if (c.moveToFirst()) {
                contentResolver.update(ASSIST_WEATHERS_URI, v, where, selectionArgs);
                uri = ContentUris.withAppendedId(ASSIST_WEATHERS_URI,
                        c.getInt(c.getColumnIndex("_id")));
            } else {
                // do insert
                v.put("family_account", account);
                uri = contentResolver.insert(ASSIST_WEATHERS_URI, v);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null)
                c.close();
        }

        return uri;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved it first. The pm25, pm10, so2
     * and no2 columns written by the tasks are not copied.
     */
    public static WeatherInfo readWeather(WeatherInfo info, Cursor c) {
        info.city = c.getString(c.getColumnIndex("city"));
        info.cityId = c.getString(c.getColumnIndex("cityid"));
        info.updatedTime = c.getLong(c.getColumnIndex("update_time"));
        info.humidity = c.getString(c.getColumnIndex("sd"));
        info.airQualityIndex = c.getInt(c.getColumnIndex("aqi"));
        info.cityCorrect = c.getInt(c.getColumnIndex("city_correct"));
        info.time = c.getString(c.getColumnIndex("time"));

        info.forecastDate = c.getString(c
                .getColumnIndex("w6_date_1"));
        info.forecastImage = c.getString(c
                .getColumnIndex("w6_img"));
        info.forecastTemperature = c.getString(c
                .getColumnIndex("w6_temp"));
        info.forecastWeather = c.getString(c
                .getColumnIndex("w6_weather"));
        info.forecastWeatherNight = c.getString(c
                .getColumnIndex("w6_weather_n"));
        info.forecastWind = c.getString(c
                .getColumnIndex("w6_wind"));

        info.weather = c.getString(c.getColumnIndex("weather"));
        info.temperature = c.getString(c.getColumnIndex("temp"));
        info.temperatureHigh = c.getString(c.getColumnIndex("temp1"));
        info.temperatureLow = c.getString(c.getColumnIndex("temp2"));
        info.image = c.getString(c.getColumnIndex("img"));

        return info;
    }

    /**
     * Returns a blank WeatherInfo when the account has no row or the row has no city id.
     */
    public static WeatherInfo loadWeather(String account) {
        WeatherInfo info = new WeatherInfo();

        Context context = FamilyApplication.getInstance();
        ContentResolver contentResolver = context.getContentResolver();

        String where = "family_account=? ";
        String[] whereArgs = new String[] { account };

        Cursor c = contentResolver.query(ASSIST_WEATHERS_URI, null, where,
                whereArgs, null);
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndex("cityid"));
            if (id != null && id.length() != 0) {
                info = readWeather(info, c);
            }
        }

        c.close();

        return info;
    }

    /**
     * Returns at once; results arrive later through the handler messages sent by FetchWeatherTask.
     */
    public static void requestWeather(boolean correct, Handler handler, String account) {
        Thread thread = new Thread(new FetchWeatherTask(correct, account, handler));
        thread.start();
    }

    /**
     * Does nothing when city or province is null or is the literal "unKnown".
     */
    public static void refreshWeather(String account, String city, String province) {
        if (city!=null && province!=null && !city.equals("unKnown")
                    && !province.equals("unKnown")) {
            // Drops the last character before lookup, so a four-character name is looked up by its
            // first three.
            city = city.substring(0, city.length() - 1);

            CityFinder cityFinder = new CityFinder(FamilyApplication.getInstance());
            CityInfo cityInfo = cityFinder.findCity(city);
            // With no matching city nothing is stored and no fetch starts.
            if (cityInfo == null) {
                return;
            }

            ContentValues v = new ContentValues();
            v.put("city", cityInfo.city);
            v.put("cityid", cityInfo.cityId);

            boolean update = false;
            Context context = FamilyApplication.getInstance().getApplicationContext();
            ContentResolver contentResolver = context.getContentResolver();

            String where = "family_account=? ";
            String[] whereArgs = new String[] { account };
            Cursor c = contentResolver.query(ASSIST_WEATHERS_URI, null, where,
                    whereArgs, null);

            WeatherInfo info = new WeatherInfo();
            String cityId = "";
            long updatedTime = 0L;
            String temperatureHigh = "";
            int airQualityIndex = 0;
            if (c!=null && c.moveToFirst()) {
                info = readWeather(info, c);
                cityId = info.cityId;
                updatedTime = info.updatedTime;
                temperatureHigh = info.temperatureHigh;
                airQualityIndex = info.airQualityIndex;

                c.close();
            } else {
                if (c != null)
                    c.close();
            }

            // True only when both ids are non-empty and equal, so an account with no row counts as
            // not matching.
            boolean cityCorrected = false;
            if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityInfo.cityId)) {
                cityCorrected = cityId.equals(cityInfo.cityId);
            }
            // 3 × 3600 × 1000 = 10,800,000 ms. With no row, updatedTime stays 0 and this is always
            // true.
            boolean isOvertime = (System.currentTimeMillis() - updatedTime) >= 3 * 3600 * 1000; // 3小时更新一次
            // Cached weather counts as usable only with a non-empty high temperature and an AQI
            // above 0.
            boolean isWeatherInfoAvailable = !TextUtils.isEmpty(temperatureHigh) && airQualityIndex > 0;

            // The default user always refreshes; other accounts refresh only on a city change,
            // stale data or unusable data.
            if (!FamilyApplication.defaultUser.equals(account)) {
                if ( !cityCorrected || isOvertime || !isWeatherInfoAvailable) {
                    update = true;
                }
            } else {
                update = true;
            }

            if (!cityCorrected) {
                // A delete on the row URI with id 0 and no selection is issued whenever the stored
                // city does not match.
                Uri clearWeatherUri = ContentUris.withAppendedId(ASSIST_WEATHERS_URI, 0);
                contentResolver.delete(clearWeatherUri, null, null);
            }

            if (update) {
                // The city and city id are written first, so the row exists for
                // UpdateWeatherTask's plain update.
                upsertWeather(account, v);
                UpdateWeatherTask updateWeatherTask = new UpdateWeatherTask(cityInfo.cityId, cityInfo, account);
                new Thread(updateWeatherTask).start();
            } else {
                AssistantContract.log(account + "already has weather info==" + info);
                // No network call here; the cached row is pushed to BuddyManager as is.
                BuddyManager.getInstance().updateWeather(account, info);
            }
        }
    }

    /**
     * Opens its own helper and closes the database afterwards. When the account has no row, the
     * CityInfo is returned as constructed.
     */
    public static CityInfo loadCityInfo(String account) {
        AssistantDatabaseHelper helper = new AssistantDatabaseHelper(FamilyApplication.getInstance());
        SQLiteDatabase db = helper.getReadableDatabase();

        String where = "family_account=? ";
        String[] whereArgs = new String[] { account };
        Cursor c = db.query("assist_weather", new String[] {
                "cityid", "city" }, where,
                whereArgs, null, null, null);

        CityInfo info = new CityInfo();

        if (c.moveToFirst()) {
            info.cityId = c.getString(0);
            info.city = c.getString(1);
        }

        c.close();
        db.close();

        return info;
    }
}
