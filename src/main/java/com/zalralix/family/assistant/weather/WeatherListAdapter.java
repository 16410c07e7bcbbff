/*
 * Shows up to four upcoming forecast days from the static WeatherActivity.mWeather, whose forecast
 * fields are comma-separated strings. getCount shrinks the list by WeatherActivity.dayOffset when
 * accessedToday is set. getView maps each row to an index in those strings: the index is the
 * position plus one, to skip the forecast's first day, plus dayOffset. It also computes the date
 * label from the current time. All of this state (mWeather, accessedToday, dayOffset, calendar,
 * dateFormat) lives in WeatherActivity, and getView also writes WeatherActivity.calendar.
 */
package com.zalralix.family.assistant.weather;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralix.family.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class WeatherListAdapter extends BaseAdapter {

    /**
     * These arrays are indexed by row position and sized 4, which matches the largest count
     * getCount returns.
     */
    View[] views = new View[4];
    String[] dates = new String[4];
    String[] weekdays = new String[4];
    final WeatherActivity activity;
    
    public WeatherListAdapter(WeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // With data present and dayOffset 1 on a same-day access, the list has 3 rows. A dayOffset
        // of 4 or more leaves positionNum at 0 or below, so the list falls back to a single row.
        // The same single row is returned when there is no data or cityCorrect is 0.
        int positionNum = 4;
        if ((WeatherActivity.mWeather != null && WeatherActivity.mWeather.forecastImage != null
                && WeatherActivity.mWeather.forecastImage.length() != 0)
        		&& (WeatherActivity.mWeather.cityCorrect != 0)) { // weather data for the city is available
        	if (WeatherActivity.accessedToday) { // last access time = today
        		positionNum -= WeatherActivity.dayOffset;
        	}
        	if (positionNum > 0) {
        		return positionNum;
        	}
        }
        return 1;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Out-of-range positions return -2 after a warning; every valid row shares id 0.
        int count = getCount() - 1;
        if (position < 0 || position > count) {
            Log.w("WeatherActivity", "getItemId, invalid position: " + position);
            return -2;
        }
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity.context).inflate(
                    R.layout.weather_list_item, null);
            holder = new ViewHolder(this);
            holder.updatePrompt = (TextView) view.findViewById(R.id.li_update_prompt);
            holder.temp = (TextView) view.findViewById(R.id.li_temp);
            holder.weather = (TextView) view.findViewById(R.id.li_weather);
            holder.time = (TextView) view.findViewById(R.id.li_time);
            holder.weekday = (TextView) view.findViewById(R.id.li_weekday);
            view.setTag(holder);
            // Only freshly inflated rows are recorded here; a recycled convertView keeps whatever
            // slot it was first stored in.
            views[position] = view;
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        if (WeatherActivity.mWeather != null) {
            // Trace: with dayOffset 4 on a same-day access, getCount returns 1, and position 0
            // gives index 1 + 4 = 5. That is past the five parsed days, so the row shows only the
            // update prompt.
            int index = position + 1; // next weather
            if (WeatherActivity.accessedToday) { // last access time = today
        		index += WeatherActivity.dayOffset;
        		if (index >= 5) {
                	Log.i("WeatherActivity", "no mWeather data for position: " + position);
                	Log.i("WeatherActivity", "index: " + index);
                	holder.updatePrompt.setVisibility(View.VISIBLE);
                	holder.weather.setText("");
                	holder.temp.setText("");
                	holder.time.setText("");
                	holder.weekday.setText("");
        			return view;
        		}
        	}
            holder.updatePrompt.setVisibility(View.GONE);
            holder.weather.setText("");
            holder.temp.setText("");
            
            // The parser ends both strings with a trailing comma, and split drops trailing empty
            // strings, so each yields five entries. When the day and night codes are equal, one
            // name is shown; otherwise the day name and night name are joined with "转".
            if (WeatherActivity.mWeather.forecastWeather != null && WeatherActivity.mWeather.forecastWeatherNight != null) {
                String[] weathers = WeatherActivity.mWeather.forecastWeather.split(",");
                String[] weathers_n = WeatherActivity.mWeather.forecastWeatherNight.split(",");
                if (weathers.length > index && weathers_n.length > index) {
                    String ws = WeatherUtils.getWeatherName(activity.context, weathers[index]);
                    String ws_n = WeatherUtils.getWeatherName(activity.context, weathers_n[index]);
                    if (weathers[index].equals(weathers_n[index])) {
                    	holder.weather.setText(ws);
                    } else {
                    	holder.weather.setText(ws+"转"+ws_n);
                    }
                }
            }
            
            if (WeatherActivity.mWeather.forecastTemperature != null) {
                String[] temperatures =  WeatherActivity.mWeather.forecastTemperature.split(",");
                // The length check guards against strings with fewer entries, for example when
                // trailing days had empty temperature ranges and split dropped them.
                if (temperatures.length > index) {
                    holder.temp.setText(temperatures[index]);
                }
            }
            
            // For time
            WeatherActivity.calendar = Calendar.getInstance();        
            // The shared static calendar is replaced on every call, so it always reflects the
            // moment of the last row bind.
            Date now = WeatherActivity.calendar.getTime();
            int date = WeatherActivity.calendar.get(Calendar.DATE);
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            // Date.setDate rolls past the month end. For example, on the 31st, position 0 gives
            // setDate(32), which is the 1st of the next month. The label adds only position + 1,
            // not dayOffset.
            now.setDate(date + position + 1);
            weekdays[position] = weekdayFormat.format(now);
            // The first row always shows the "tomorrow" string; later rows use
            // WeatherActivity.dateFormat.
            if (position == 0) {
                dates[position] = activity.context.getString(R.string.tomorrow);
            } else {
                dates[position] = WeatherActivity.dateFormat.format(now);
            }
            holder.time.setText(dates[position]);
            holder.weekday.setText(weekdays[position]);
        }
        return view;
    }
    
}
