/*
 * Background job, started on its own thread by WeatherTable.requestWeather, that looks up the
 * account's stored city id, fetches weather for it, and writes the result to the weather row and
 * to BuddyManager. The outcome goes back through the handler: 1001 on success, or 1002 with a
 * string resource id in arg1 on failure. Both paths drop any queued 1000 messages. On failure only
 * the city_correct column is written, from the constructor flag.
 */
package com.zalralix.family.assistant.provider;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalralix.family.R;
import com.zalralix.family.assistant.weather.CityInfo;
import com.zalralix.family.assistant.weather.network.WeatherFetcher;
import com.zalralix.family.xmpp.BuddyManager;

import java.net.ConnectException;
import java.net.UnknownHostException;

final class FetchWeatherTask implements Runnable {

	/**
	 * Written to city_correct only when fetching fails; a successful fetch always stores 1.
	 */
	private final boolean correctCity;

	private final Handler handler;

	private final String account;

	FetchWeatherTask(boolean correctCity, String account, Handler handler) {
		this.correctCity = correctCity;
		this.account = account;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Stays null when no city id is stored, so an account without a city takes the failure
		// branch with toast_fail.
		WeatherInfo weatherInfo = null;
		String city = "";
		try {
			CityInfo cityInfo = WeatherTable.loadCityInfo(account);

			String cityId = cityInfo.cityId;
			city = cityInfo.city;

			if (!TextUtils.isEmpty(cityId))
				weatherInfo = WeatherFetcher.fetchWeather(cityId);

			if (weatherInfo != null) {
				ContentValues v = new ContentValues();
				v.put("cityid", weatherInfo.cityId);
				v.put("temp", weatherInfo.temperature);
				v.put("temp1",
						weatherInfo.temperatureHigh);
				v.put("temp2",
						weatherInfo.temperatureLow);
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

				// The city name comes from the stored row, not the fetch result; the row's city
				// column is not rewritten here.
				weatherInfo.city = city;

				BuddyManager.getInstance().updateWeather(account, weatherInfo);
				WeatherTable.upsertWeather(account, v);

			}

			if (weatherInfo != null) {
				// On success the 1001 message is queued before pending 1000 messages are removed;
				// failure branches remove first, then send.
				handler.sendEmptyMessage(1001);
				handler.removeMessages(1000);
			} else {
				ContentValues v = new ContentValues();
				// Keeps the previous weather columns and records only the flag given by the
				// caller.
				v.put("city_correct", correctCity?1:0);
				WeatherTable.upsertWeather(account, v);
				Message msg = handler
                        .obtainMessage(1002, R.string.toast_fail, 0);
				handler.removeMessages(1000);
                handler.sendMessage(msg);
			}
		} catch (ConnectException e) {
			ContentValues v = new ContentValues();
			v.put("city_correct", correctCity?1:0);
			WeatherTable.upsertWeather(account, v);
			Message msg = handler
                    .obtainMessage(1002, R.string.toast_no_network,
                            0);
			handler.removeMessages(1000);
            handler.sendMessage(msg);
		} catch (UnknownHostException e) {
			ContentValues v = new ContentValues();
			v.put("city_correct", correctCity?1:0);
			WeatherTable.upsertWeather(account, v);
			Message msg = handler
                    .obtainMessage(1002, R.string.toast_network_error, 0);
			handler.removeMessages(1000);
            handler.sendMessage(msg);
		} catch (Exception e) {
			AssistantContract.log("exception when getWeather: " + e);
			e.printStackTrace();
			ContentValues v = new ContentValues();
			v.put("city_correct", correctCity?1:0);
			WeatherTable.upsertWeather(account, v);
			Message msg = handler.obtainMessage(1002,
                    R.string.toast_fail, 0);
			handler.removeMessages(1000);
            handler.sendMessage(msg);
		}
	}
}
