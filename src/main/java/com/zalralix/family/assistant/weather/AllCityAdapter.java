package com.zalralix.family.assistant.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralix.family.R;

import java.util.ArrayList;
import java.util.List;

final class AllCityAdapter extends BaseAdapter {

    final CitySelectorActivity activity;
    private List cities = new ArrayList();

    public AllCityAdapter(CitySelectorActivity activity) {
        this.activity = activity;
    }

    public final void filter(String query) {
        cities = activity.cityProvider.searchCities(query);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return cities.size();
    }

    @Override
    public final Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.weather_all_city_item, null);
        }

        TextView nameView = (TextView) v.findViewById(R.id.allCityName);
        if (nameView != null) {
            nameView.setText(((CityInfo) cities.get(position)).city);
        }
        return v;
    }

}
