package com.zalralix.family.assistant.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralix.family.R;

final class ContaminationAdapter extends BaseAdapter {
    private static final String[] NAMES = { "PM2.5", "PM10", "SO2", "NO2" };

    final AirQualityActivity activity;

    public ContaminationAdapter(AirQualityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return NAMES.length;
    }

    @Override
    public final Object getItem(int position) {
        if (activity.weatherInfo == null) {
            return null;
        }
        switch (position) {
        case 0:
            return activity.weatherInfo.particulateMatter25;
        case 1:
            return activity.weatherInfo.particulateMatter10;
        case 2:
            return activity.weatherInfo.sulfurDioxide;
        case 3:
            return activity.weatherInfo.nitrogenDioxide;
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.weather_contamination_item, null);
        }

        TextView nameView = (TextView) v.findViewById(R.id.contaminationName);
        TextView valueView = (TextView) v.findViewById(R.id.contaminationValue);
        nameView.setText(NAMES[position]);
        String value = (String) getItem(position);
        valueView.setText(value == null ? "" : value);
        return v;
    }

}
