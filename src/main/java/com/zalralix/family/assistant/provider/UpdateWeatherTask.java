/*
 * Background refresh started by WeatherTable.refreshWeather after a city has been matched. It
 * fetches weather for the given city id, pushes it to BuddyManager and updates the account's
 * weather row. It reports to no handler, and on any failure it only logs and returns, leaving the
 * row as it was. It uses a plain update rather than an upsert, so it relies on refreshWeather
 * having already written the row with the city and city id.
 */
package com.zalralix.family.assistant.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.assistant.weather.CityInfo;
import com.zalralix.family.assistant.weather.network.WeatherFetcher;
import com.zalralix.family.xmpp.BuddyManager;

import org.json.JSONException;

final class UpdateWeatherTask implements Runnable {
    /**
     * refreshWeather passes cityInfo.cityId here as well, so both normally agree.
     */
    private final String cityId;
    private final CityInfo cityInfo;
    private final String account;

    UpdateWeatherTask(String cityId, CityInfo cityInfo, String account) {
        this.cityId = cityId;
        this.cityInfo = cityInfo;
        this.account = account;
    }

    @Override
    public void run() {
        WeatherInfo weatherInfo = null;
        try {
            // A JSON error or any other exception ends the task without writing anything.
            weatherInfo = WeatherFetcher.fetchWeather(cityId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            Log.w("WeatherProvider", "exception when getWeather: " + e);
            e.printStackTrace();
            return;
        }

        if (weatherInfo == null) {
            Log.w("WeatherProvider", "weather got is null");
            return;
        } else {
            // update weather
            ContentValues v = new ContentValues();
            v.put("temp", weatherInfo.temperature);
            v.put("temp1",
                    weatherInfo.temperatureHigh);
            v.put("temp2", weatherInfo.temperatureLow);
            v.put("img", weatherInfo.image);
            v.put("sd", weatherInfo.humidity);
            v.put("aqi", weatherInfo.airQualityIndex);
            v.put("pm25", weatherInfo.particulateMatter25);
            v.put("pm10", weatherInfo.particulateMatter10);
            v.put("so2", weatherInfo.sulfurDioxide);
            v.put("no2", weatherInfo.nitrogenDioxide);
            v.put("time", weatherInfo.time);
            long updatedTime = System.currentTimeMillis();
            v.put("update_time", updatedTime);
            v.put("city_correct", 1);

            v.put("w6_date_1",
                    weatherInfo.forecastDate);
            v.put("w6_img",
                    weatherInfo.forecastImage);
            v.put("w6_weather",
                    weatherInfo.forecastWeather);
            v.put("w6_weather_n",
                    weatherInfo.forecastWeatherNight);
            v.put("w6_temp",
                    weatherInfo.forecastTemperature);
            v.put("w6_wind",
                    weatherInfo.forecastWind);

            // The display name comes from the matched CityInfo rather than from the fetch result.
            weatherInfo.city = cityInfo.city;
            BuddyManager.getInstance().updateWeather(account, weatherInfo);

            ContentResolver contentResolver = FamilyApplication.getInstance().getContentResolver();
            String where = "family_account=? ";
            String[] whereArgs = new String[]{account};

            // If no row matches the account, nothing is written.
            contentResolver.update(WeatherTable.ASSIST_WEATHERS_URI, v, where, whereArgs);

        }
    }
}
