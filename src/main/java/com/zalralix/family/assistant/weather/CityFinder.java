package com.zalralix.family.assistant.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalralix.family.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Weather city table: assets/weather_cities.txt, one "name,cityId,hot" a line.
 */
public final class CityFinder {
    private static final String CITY_FILE = "weather_cities.txt";

    private final Context context;
    private final List cities = new ArrayList();
    private final List hotCities = new ArrayList();

    public CityFinder(Context context) {
        this.context = context;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length < 2) {
                    continue;
                }
                CityInfo info = new CityInfo();
                info.city = parts[0];
                info.cityId = parts[1];
                cities.add(info);
                if (parts.length > 2 && "1".equals(parts[2])) {
                    hotCities.add(info);
                }
            }
        } catch (IOException e) {
            Log.w("CityFinder", "read city table fail! " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final CityInfo findCity(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < cities.size(); i++) {
            CityInfo info = (CityInfo) cities.get(i);
            if (info.city.equals(name)) {
                return info;
            }
        }
        return null;
    }

    public final List searchCities(String query) {
        List result = new ArrayList();
        if (query == null || query.length() == 0) {
            return result;
        }
        for (int i = 0; i < cities.size(); i++) {
            CityInfo info = (CityInfo) cities.get(i);
            if (info.city.contains(query)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Grid order: [0] locate cell, [1],[2] last picks, then the hot cities.
     */
    public final List loadHotCities() {
        List list = new ArrayList();

        CityInfo locate = new CityInfo();
        locate.city = context.getString(R.string.get_location);
        locate.cityId = "";
        list.add(locate);

        String nullCity = context.getString(R.string.search_history);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (int i = 1; i <= 2; i++) {
            CityInfo history = new CityInfo();
            history.city = preferences.getString("pref_history_" + i, nullCity);
            history.cityId = preferences.getString("pref_code_" + i, "");
            list.add(history);
        }

        list.addAll(hotCities);
        return list;
    }
}
