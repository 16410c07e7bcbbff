/*
 * Reads a JSON object with three sections into a WeatherInfo: "ob" for current observations, "aq"
 * for air quality, and "fc" for five daily forecast objects a1 to a5. Per-day forecast values are
 * flattened into comma-separated strings in day order, and WeatherListAdapter later splits them by
 * index. Any missing key throws JSONException from getJSONObject or getString.
 */
package com.zalralix.family.assistant.weather.network;

import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.assistant.weather.WeatherUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class WeatherJsonParser {
    public static WeatherInfo parseWeather(String jsonData) throws JSONException {
        WeatherInfo info = new WeatherInfo();
        // If the top-level value is not an object, the cast throws ClassCastException instead of
        // JSONException.
        JSONObject json = (JSONObject) new JSONTokener(jsonData).nextValue();
        
        JSONObject ob = json.getJSONObject("ob");
        info.temperature = ob.getString("r1");
        info.humidity = ob.getString("r2") + "%";
        info.windDirection = ob.getString("r3");
        info.windSpeed = ob.getString("r4");
        info.time = ob.getString("r5");
        
        JSONObject aq = json.getJSONObject("aq");
        try {
        	// A non-numeric value becomes -1, which getAirQualityDesc maps to an empty
        	// description.
        	info.airQualityIndex = Integer.parseInt(aq.getString("b1"));
        } catch (NumberFormatException e) {
        	info.airQualityIndex = -1;
        }
        info.particulateMatter25 = aq.getString("b6");
        info.particulateMatter10 = aq.getString("b5");
        info.sulfurDioxide = aq.getString("b7");
        info.nitrogenDioxide = aq.getString("b3");
        
        JSONObject fc = json.getJSONObject("fc");
        JSONObject d1 = fc.getJSONObject("a1");
        JSONObject d2 = fc.getJSONObject("a2");
        JSONObject d3 = fc.getJSONObject("a3");
        JSONObject d4 = fc.getJSONObject("a4");
        JSONObject d5 = fc.getJSONObject("a5");
        
        info.forecastDate = d1.getString("d1");
        // Each day's two wind fields are concatenated with no separator; the five days are joined
        // by commas with no trailing comma.
        info.forecastWind = d1.getString("d4") + d1.getString("d5") + "," +
        		d2.getString("d4") + d2.getString("d5") + "," +
        		d3.getString("d4") + d3.getString("d5") + "," +
        		d4.getString("d4") + d4.getString("d5") + "," +
        		d5.getString("d4") + d5.getString("d5");
        // Unlike the wind string, these end with a trailing comma, which split discards, so
        // readers still see five entries. forecastImage reuses the same day codes.
        info.forecastWeather = d1.getString("d2") + "," + d2.getString("d2") + "," + d3.getString("d2") + "," + d4.getString("d2") + "," + d5.getString("d2") + ",";
        info.forecastWeatherNight = d1.getString("d6") + "," + d2.getString("d6") + "," + d3.getString("d6") + "," + d4.getString("d6") + "," + d5.getString("d6") + ",";
        info.forecastImage = info.forecastWeather;
        // Each day becomes "low~high°" via formatTemperatureRange, or an empty entry if either
        // bound is empty. For example, "18" and "25" give "18~25°".
        info.forecastTemperature = WeatherUtils.formatTemperatureRange(d1.getString("d7"), d1.getString("d3")) + "," +
        		WeatherUtils.formatTemperatureRange(d2.getString("d7"), d2.getString("d3")) + "," +
        		WeatherUtils.formatTemperatureRange(d3.getString("d7"), d3.getString("d3")) + "," +
        		WeatherUtils.formatTemperatureRange(d4.getString("d7"), d4.getString("d3")) + "," +
        		WeatherUtils.formatTemperatureRange(d5.getString("d7"), d5.getString("d3"));
        
        // The current high, low and image code are taken from the first forecast day, a1.
        info.temperatureHigh = d1.getString("d3");
        info.temperatureLow = d1.getString("d7");
        info.image = d1.getString("d2");
        
        return info;
    }
}
