/*
 * Holds the five text views of one forecast row, so WeatherListAdapter can refill a recycled row
 * without looking each view up again.
 */
package com.zalralix.family.assistant.weather;

import android.widget.TextView;

final class ViewHolder {
    TextView updatePrompt;
    TextView temp;
    TextView weather;
    TextView time;
    TextView weekday;
    final WeatherListAdapter outer;
    
    ViewHolder(WeatherListAdapter outer) {
        this.outer = outer;
    }
}
