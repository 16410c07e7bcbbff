/*
 * Static helpers for the weather screens. It holds shared date formats and 24 refresh drawable
 * ids, maps an AQI value to a text band, and turns a weather code into a localized name through a
 * map built on first use. It also formats temperatures, which WeatherJsonParser uses to build its
 * forecast strings, and picks a background drawable from a numeric weather type.
 */
package com.zalralix.family.assistant.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalralix.family.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WeatherUtils {
    /**
     * SimpleDateFormat keeps mutable internal state, so these shared instances must be used by one
     * thread at a time.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    /**
     * The ids run refresh_01 to refresh_24 in order, so an index from 0 to 23 selects the matching
     * drawable.
     */
    public static final int[] refreshIcons = {
        R.drawable.refresh_01,
        R.drawable.refresh_02,
        R.drawable.refresh_03,
        R.drawable.refresh_04,
        R.drawable.refresh_05,
        R.drawable.refresh_06,
        R.drawable.refresh_07,
        R.drawable.refresh_08,
        R.drawable.refresh_09,
        R.drawable.refresh_10,
        R.drawable.refresh_11,
        R.drawable.refresh_12,
        R.drawable.refresh_13,
        R.drawable.refresh_14,
        R.drawable.refresh_15,
        R.drawable.refresh_16,
        R.drawable.refresh_17,
        R.drawable.refresh_18,
        R.drawable.refresh_19,
        R.drawable.refresh_20,
        R.drawable.refresh_21,
        R.drawable.refresh_22,
        R.drawable.refresh_23,
        R.drawable.refresh_24,
    };
    /**
     * This maps code strings to display names; it stays empty until getWeatherName first runs.
     */
    private static final Map codeNames = new HashMap();
    public static String getAirQualityDesc(Context context, int aqi) {
        String desc = "";
        // Bands are upper-inclusive: 1–50 excellent, 51–100 good, and so on, up to anything above
        // 300. For example, aqi 120 gives air_p1. Zero or negative values, including the parser's
        // -1 for unparsable input, give an empty string.
        if ((aqi > 0) && (aqi <= 50)) {
            desc = context.getString(R.string.air_excellent);
        } else if ((aqi>50) && (aqi<=100)) {
			desc = context.getString(R.string.air_good);
		} else if ((aqi>100) && (aqi<=150)) {
            desc = context.getString(R.string.air_p1);
        } else if ((aqi>150)&&(aqi<=200)) {
            desc = context.getString(R.string.air_p2);
        } else if ((aqi>200) && (aqi<=300)) {
            desc = context.getString(R.string.air_p3);
        } else if (aqi>300) {
            desc = context.getString(R.string.air_p4);
        }
        return desc;
    }
    public static String getWeatherName(Context ctx, String code) {
    	// The map is filled only while it is empty. Each name is paired with the value at the same
    	// index, so the values array must be at least as long as the names array. A code with no
    	// entry returns null.
    	if (codeNames.size() == 0) {
    		String[] values = ctx.getResources().getStringArray(R.array.weather_code_values);
	        String[] names = ctx.getResources().getStringArray(R.array.weather_code_names);
	        for (int i = 0, s = names.length; i < s; ++i) {
	        	codeNames.put(values[i], names[i]);
	        }
    	}
    	return (String) codeNames.get(code);
    }
    public static String formatTemperature(String temperature) {
    	// Null or empty input gives ""; otherwise a degree sign is appended, so "25" becomes
    	// "25°".
    	return TextUtils.isEmpty(temperature) ? "" : temperature + "\u00B0";
    }
    public static String formatTemperatureRange(String low, String high) {
    	// If either bound is null or empty, the result is "". Otherwise "18" and "25" give
    	// "18~25°".
    	if (low == null || high == null || low.length() == 0 || high.length() == 0) {
    		return "";
    	}
    	return low + "~" + high + "\u00B0";
    }
    public static void  setWeatherBackground(View v, int type){
    	
    	// Several type numbers share one drawable through case fall-through; any number not listed
    	// gets the default background colour.
    	switch (type) {
    	case 0:
    		v.setBackgroundResource(R.drawable.back_sunny);
            break;
    	case 1:
    		v.setBackgroundResource(R.drawable.back_cloudy);
            break;
    	case 2:
    		v.setBackgroundResource(R.drawable.back_overcast);
            break;
    	case 3:
    	case 6:
    	case 7:
    	case 8:
    	case 21:
    	case 22:
            v.setBackgroundResource(R.drawable.back_rain_light);
            break;
    	case 9:
    	case 10:
    	case 11:
    	case 12:
    	case 23:
    	case 24:
    	case 25:
            v.setBackgroundResource(R.drawable.back_rain_heavy);
            break;
        case 13:
        case 14:
        case 15:
        case 26:
            v.setBackgroundResource(R.drawable.back_snow_light);
            break;
        case 16:
        case 17:
        case 27:
        case 28:
            v.setBackgroundResource(R.drawable.back_snow_heavy);
            break;
        case 4:
        case 5:
            v.setBackgroundResource(R.drawable.back_thunderstorm);
            break;
        default:
        	v.setBackgroundResource(R.color.weather_back_default);
    	}
    }
}
