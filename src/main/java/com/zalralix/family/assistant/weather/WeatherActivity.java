package com.zalralix.family.assistant.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.assistant.provider.WeatherTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WeatherActivity";
    private static final int REQUEST_CITY = 1;

    static WeatherInfo mWeather;
    static boolean accessedToday = false;
    static int dayOffset = 0;
    static Calendar calendar = Calendar.getInstance();
    static SimpleDateFormat dateFormat = WeatherUtils.chineseDateFormat;

    Context context;
    private String account = FamilyApplication.defaultUser;

    private View weatherBackground;
    private TextView cityText;
    private ImageView refreshImage;
    private TextView tempText;
    private TextView weatherText;
    private TextView tempRangeText;
    private TextView humidityText;
    private TextView updateTimeText;
    private TextView aqiText;
    private ListView forecastList;
    private WeatherListAdapter adapter;

    private boolean refreshing = false;
    private int refreshFrame = 0;

    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
                refreshImage.setImageResource(WeatherUtils.refreshIcons[refreshFrame % WeatherUtils.refreshIcons.length]);
                refreshFrame++;
                sendEmptyMessageDelayed(1000, 50);
                break;
            case 1001:
                stopRefresh();
                loadAndShow();
                break;
            case 1002:
                stopRefresh();
                loadAndShow();
                Toast.makeText(WeatherActivity.this, msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    private static void log(String msg) {
        if (FamilyApplication.isDebug) {
            Log.d(TAG, msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_activity);
        context = this;

        account = getIntent().getStringExtra("TARGET_JID");
        if (TextUtils.isEmpty(account)) {
            account = FamilyApplication.defaultUser;
        }

        findViewById(R.id.tleftImage).setOnClickListener(this);
        weatherBackground = findViewById(R.id.weather_background);
        cityText = (TextView) findViewById(R.id.weather_city);
        refreshImage = (ImageView) findViewById(R.id.weather_refresh);
        tempText = (TextView) findViewById(R.id.weather_temp);
        weatherText = (TextView) findViewById(R.id.weather_desc);
        tempRangeText = (TextView) findViewById(R.id.weather_temp_range);
        humidityText = (TextView) findViewById(R.id.weather_humidity);
        updateTimeText = (TextView) findViewById(R.id.weather_update_time);
        aqiText = (TextView) findViewById(R.id.weather_aqi);
        forecastList = (ListView) findViewById(R.id.weather_list);

        cityText.setOnClickListener(this);
        refreshImage.setOnClickListener(this);
        aqiText.setOnClickListener(this);

        adapter = new WeatherListAdapter(this);
        forecastList.setAdapter(adapter);

        loadAndShow();

        if (mWeather.cityId == null || mWeather.cityId.length() == 0) {
            openCitySelector();
        } else if (System.currentTimeMillis() - mWeather.updatedTime >= 3 * 3600 * 1000) {
            startRefresh(false);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(1000);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tleftImage:
            finish();
            break;
        case R.id.weather_city:
            openCitySelector();
            break;
        case R.id.weather_refresh:
            if (!refreshing) {
                startRefresh(false);
            }
            break;
        case R.id.weather_aqi:
            Intent intent = new Intent(this, AirQualityActivity.class);
            intent.putExtra("TARGET_JID", account);
            startActivity(intent);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("city") != null) {
                cityText.setText(data.getStringExtra("city"));
            }
            startRefresh(true);
        }
    }

    private void openCitySelector() {
        Intent intent = new Intent(this, CitySelectorActivity.class);
        intent.putExtra("TARGET_JID", account);
        startActivityForResult(intent, REQUEST_CITY);
    }

    private void startRefresh(boolean correctCity) {
        log("refresh weather of " + account);
        refreshing = true;
        refreshFrame = 0;
        handler.sendEmptyMessage(1000);
        WeatherTable.requestWeather(correctCity, handler, account);
    }

    private void stopRefresh() {
        refreshing = false;
        handler.removeMessages(1000);
        refreshImage.setImageResource(WeatherUtils.refreshIcons[0]);
    }

    final void loadAndShow() {
        mWeather = WeatherTable.loadWeather(account);

        calendar = Calendar.getInstance();
        accessedToday = false;
        dayOffset = 0;
        if (!TextUtils.isEmpty(mWeather.forecastDate)) {
            try {
                Date forecastDay = WeatherUtils.dateFormat.parse(mWeather.forecastDate);
                Date today = WeatherUtils.dateFormat.parse(WeatherUtils.dateFormat.format(calendar.getTime()));
                dayOffset = (int) ((today.getTime() - forecastDay.getTime()) / (24 * 3600 * 1000L));
                if (dayOffset < 0) {
                    dayOffset = 0;
                }
                accessedToday = true;
            } catch (ParseException e) {
                log("unknown forecast date: " + mWeather.forecastDate);
            }
        }

        cityText.setText(TextUtils.isEmpty(mWeather.city) ? getString(R.string.unknown) : mWeather.city);

        int type = -1;
        String code = mWeather.image;
        String[] codes = null;
        if (mWeather.forecastWeather != null) {
            codes = mWeather.forecastWeather.split(",");
        }
        if (dayOffset > 0 && codes != null && codes.length > dayOffset) {
            code = codes[dayOffset];
        }
        if (!TextUtils.isEmpty(code)) {
            try {
                type = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                type = -1;
            }
        }
        WeatherUtils.setWeatherBackground(weatherBackground, type);

        if (mWeather.cityCorrect != 0 && !TextUtils.isEmpty(code)) {
            String name = WeatherUtils.getWeatherName(this, code);
            weatherText.setText(name == null ? "" : name);
        } else {
            weatherText.setText("");
        }
        tempText.setText(dayOffset == 0 ? WeatherUtils.formatTemperature(mWeather.temperature) : "");
        String range = WeatherUtils.formatTemperatureRange(mWeather.temperatureLow, mWeather.temperatureHigh);
        if (dayOffset > 0 && mWeather.forecastTemperature != null) {
            String[] temps = mWeather.forecastTemperature.split(",");
            range = temps.length > dayOffset ? temps[dayOffset] : "";
        }
        tempRangeText.setText(range);
        humidityText.setText(mWeather.humidity == null ? "" : mWeather.humidity);
        updateTimeText.setText(mWeather.time == null ? "" : mWeather.time);
        if (mWeather.airQualityIndex > 0) {
            aqiText.setText(mWeather.airQualityIndex + " " + WeatherUtils.getAirQualityDesc(this, mWeather.airQualityIndex));
        } else {
            aqiText.setText("");
        }

        adapter.notifyDataSetChanged();
    }
}
