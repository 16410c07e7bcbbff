/*
 * Downloads one city's weather document over HTTP, reads the whole body as text and hands it to
 * WeatherJsonParser, then stamps the city id onto the result. A null or empty id returns null
 * without a request. Network and JSON errors propagate to the caller, while the finally block
 * closes the reader and disconnects on every path.
 */
package com.zalralix.family.assistant.weather.network;

import android.text.TextUtils;

import com.zalralix.family.assistant.provider.WeatherInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public final class WeatherFetcher {
    public static WeatherInfo fetchWeather(String cityId) throws IOException, JSONException {
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }
        
        InputStreamReader ir = null;
        HttpURLConnection connection = null;
        
        try {
            // The city id replaces the "xxxx" placeholder in the path.
            String urlPath = "http://monitor.weather-service.example/data/w/xxxx.html".replace("xxxx", cityId);
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            // If the connect or read step takes longer than 15 seconds, it throws an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ir = new InputStreamReader(connection.getInputStream());
            BufferedReader br = new BufferedReader(ir);
            String body = "";
            // Lines are rejoined with "\n", so the original line terminators are normalized before
            // parsing.
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                body += line + "\n";
            }
            // These calls cover the normal path; the finally block repeats them so the reader and
            // connection are also released when reading or parsing throws.
            ir.close();
            connection.disconnect();
            WeatherInfo info = WeatherJsonParser.parseWeather(body);
            info.cityId = cityId;
            return info;
        } finally {
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
