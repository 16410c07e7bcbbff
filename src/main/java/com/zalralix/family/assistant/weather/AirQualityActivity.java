/*
 * Shows the air-quality screen for one family account. It reads the first weather row for that
 * account from the content provider and copies its city and pollutant values into a WeatherInfo.
 * It then shows the AQI number and grade text, slides an arrow along a bar, and picks a background
 * and advice text by AQI band. All of this runs once in onCreate, so the screen does not follow
 * later changes to the provider row.
 */
package com.zalralix.family.assistant.weather;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralix.cache.CacheInitializer;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.assistant.provider.WeatherTable;

public class AirQualityActivity extends BaseActivity {
	private ListView contaminationList;
	private TextView aqiText, aqiGrade, suggestion;
	private ImageView aqiBackground, indicator;
	private ContaminationAdapter adapter;
	WeatherInfo weatherInfo;
	/**
	 * This default is overwritten in onCreate by the intent extra when that extra is non-empty.
	 */
	private String targetJid = FamilyApplication.defaultUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_activity_air_quality);

		// A missing or empty TARGET_JID extra falls back to the default user, so the query below
		// still has an account to match.
		targetJid = getIntent().getStringExtra("TARGET_JID");
		if (TextUtils.isEmpty(targetJid)) {
			targetJid = FamilyApplication.defaultUser;
		}

		contaminationList = (ListView) findViewById(R.id.contaminationList);
		aqiText = (TextView) findViewById(R.id.aqi);
		aqiGrade = (TextView) findViewById(R.id.aqiGrade);
		suggestion = (TextView) findViewById(R.id.suggestion);
		aqiBackground = (ImageView) findViewById(R.id.aqiBackground);
		indicator = (ImageView) findViewById(R.id.indicator);

		adapter = new ContaminationAdapter(this);
		contaminationList.setAdapter(adapter);

		weatherInfo = new WeatherInfo();
		String cityName = null;
		String cityId = null;
		// These defaults remain when the cursor is null or has no row: AQI 0 and null pollutant
		// strings.
		int aqi = 0;
		String pm25 = null;
		String pm10 = null;
		String so2 = null;
		String no2 = null;

		String selection = "family_account=? ";
		String[] selectionArgs = { targetJid };
		Cursor cursor = getContentResolver().query(WeatherTable.ASSIST_WEATHERS_URI, null, selection,
				selectionArgs, null);
		if (cursor != null) {
			// Only the first matching row is read; any further rows for the same account are
			// ignored.
			if (cursor.moveToFirst()) {
				cityName = cursor.getString(cursor.getColumnIndex("city"));
				cityId = cursor.getString(cursor.getColumnIndex("cityid"));
				aqi = cursor.getInt(cursor.getColumnIndex("aqi"));
				pm25 = cursor.getString(cursor.getColumnIndex("pm25"));
				pm10 = cursor.getString(cursor.getColumnIndex("pm10"));
				so2 = cursor.getString(cursor.getColumnIndex("so2"));
				no2 = cursor.getString(cursor.getColumnIndex("no2"));
				weatherInfo.city = cityName;
				weatherInfo.cityId = cityId;
				weatherInfo.airQualityIndex = aqi;
				weatherInfo.particulateMatter25 = pm25;
				weatherInfo.particulateMatter10 = pm10;
				weatherInfo.sulfurDioxide = so2;
				weatherInfo.nitrogenDioxide = no2;
			}
			// The close sits inside the null check so that a null cursor is never dereferenced.
			cursor.close();
		}

		String aqiStr = String.valueOf(aqi);
		String aqiGradeDescStr = WeatherUtils.getAirQualityDesc(this, aqi);
		aqiText.setText(aqiStr);
		aqiGrade.setText(aqiGradeDescStr);

		// set the arrow's position
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) indicator.getLayoutParams();
		int margin = getResources().getDimensionPixelSize(R.dimen.air_quality_margin);
		int totalWidth = CacheInitializer.screenWidth - 2 * margin;
		// Integer division splits the bar into six equal segments, so up to five pixels of
		// totalWidth are dropped.
		int averageWidth = totalWidth / 6;

		// AQI 0–200 spans the first four segments linearly, 200–300 the fifth, 300–500 the sixth,
		// and anything above 500 pins the arrow at the end. With screenWidth 1080 and a 30 px
		// margin, averageWidth is 170: AQI 100 adds 340, AQI 250 gives 765, AQI 400 gives 935 and
		// AQI 600 gives 1020. Only this first branch adds to the margin already set by the layout;
		// the other branches replace it.
		if (aqi <= 200) {
			layoutParam.leftMargin += (int) ((aqi / 200F) * averageWidth * 4);
		} else if (aqi > 200 && aqi <= 300) {
			layoutParam.leftMargin = 4 * averageWidth + (int) ((aqi - 200) / 100F * averageWidth);
		} else if (aqi > 300 && aqi <= 500) {
			layoutParam.leftMargin = 5 * averageWidth + (int) ((aqi - 300) / 200F * averageWidth);
		} else {
			layoutParam.leftMargin = totalWidth;
		}
		indicator.setLayoutParams(layoutParam);

		// set the bg of air quality.
		if (aqi > 0 && aqi <= 50) {
			aqiBackground.setImageResource(R.drawable.air_quality_corners_bg_1);
			suggestion.setText(R.string.suggestion_1);
		} else if (aqi > 50 && aqi <= 100) {
			aqiBackground.setImageResource(R.drawable.air_quality_corners_bg_2);
			suggestion.setText(R.string.suggestion_2);
		} else if (aqi > 100 && aqi <= 150) {
			aqiBackground.setImageResource(R.drawable.air_quality_corners_bg_3);
			suggestion.setText(R.string.suggestion_3);
		} else if (aqi > 150 && aqi <= 200) {
			aqiBackground.setImageResource(R.drawable.air_quality_corners_bg_4);
			suggestion.setText(R.string.suggestion_4);
		} else if (aqi > 200 && aqi <= 300) {
			aqiBackground.setImageResource(R.drawable.air_quality_corners_bg_5);
			suggestion.setText(R.string.suggestion_5);
		} else if (aqi > 300) {
			aqiBackground.setImageResource(R.drawable.air_quality_corners_bg_6);
			suggestion.setText(R.string.suggestion_6);
		}
		// Lets a long suggestion scroll inside its TextView.
		suggestion.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
