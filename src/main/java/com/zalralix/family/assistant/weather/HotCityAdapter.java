/*
 * Builds the cells of a grid of hot cities from the activity's hotCities list, whose entries are
 * read as CityInfo objects. getItemViewType sorts positions into styles: position 0 gets the
 * white-on-locate-drawable look, and positions 1 and 2 get search-history colours. getView uses
 * that type to pick the text colour, background and cell size.
 */
package com.zalralix.family.assistant.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralix.family.R;

final class HotCityAdapter extends BaseAdapter {
    
    final CitySelectorActivity activity;
    
    public HotCityAdapter(CitySelectorActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final int getCount() {
        return activity.hotCities.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.hotCities.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    @Override
    public final int getItemViewType(int position) {
        // Position 0 gives 2 and positions 1–2 give 3; any other position, including negative
        // ones, falls through to 0.
        if (position == 0) {
            return 2;
        } else if (position > 0 && position < 3) {
            return 3;
        }
        return 0;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // The row is inflated with a null parent, so it gets no layout params from a parent;
            // the explicit setLayoutParams calls below supply them.
            v = activity.getLayoutInflater().inflate(R.layout.weather_hot_city_item, null);
        }

        if (v != null) {
            int type = getItemViewType(position);
            int textColor = activity.getResources().getColor(R.color.hot_city_text);
            int background = R.color.white;
            // This is read before the switch because only type 3 needs the name, to tell the
            // history header from history cities.
            String name = ((CityInfo) activity.hotCities.get(position)).city;

            switch (type) {
            case 0:
                textColor = activity.getResources().getColor(R.color.hot_city_text);
                background = R.color.white;
                break;
            case 1:
                break;
            case 2:
                textColor = activity.getResources().getColor(R.color.white);
                background = R.drawable.bg_hot_city_locate;
                break;
            case 3:
                // A type-3 cell whose text equals the search_history string is drawn in the prompt
                // colour, acting as a header; other type-3 cells use the history-city colour.
                if (name.equals(activity.getResources().getString(R.string.search_history))) {
                    textColor = activity.getResources().getColor(R.color.search_history_prompt);
                } else {
                    textColor = activity.getResources().getColor(R.color.search_history_city);
                }
                background = R.color.white;
                break;
            }
            v.setBackgroundResource(background);
            // Sizes are in raw pixels: type 1 is 178×89, half the height of every other type's
            // 178×178.
            if (type == 1) {
                v.setLayoutParams(new AbsListView.LayoutParams(178, 89));
            } else {
                v.setLayoutParams(new AbsListView.LayoutParams(178, 178));
            }

            TextView nameView = (TextView) v.findViewById(R.id.hotCityName);
            if (nameView != null) {
                nameView.setText(name);
                nameView.setTextColor(textColor);
            }
        }

        return v;
    }
    
}
