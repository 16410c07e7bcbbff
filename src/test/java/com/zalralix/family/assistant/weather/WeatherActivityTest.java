package com.zalralix.family.assistant.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.WeatherTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	private static void city(String account, String name, String cityId) {
		ContentValues v = new ContentValues();
		v.put("city", name);
		v.put("cityid", cityId);
		v.put("update_time", 0L);
		WeatherTable.upsertWeather(account, v);
	}

	private static WeatherActivity open(String account) {
		Intent intent = new Intent(Phone.app(), WeatherActivity.class);
		if (account != null) {
			intent.putExtra("TARGET_JID", account);
		}
		return Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
	}

	@Test
	public void showsOwnAndMemberWeatherAndRefreshes() throws Exception {
		Phone.signIn();
		String member = "13900000001@talk.messaging.example";
		city(FamilyApplication.defaultUser, "北京", "101010100");
		city(member, "上海", "101020100");

		WeatherActivity mine = open(null);
		TextView temp = mine.findViewById(R.id.weather_temp);
		assertTrue(Phone.waitFor(() -> temp.getText().toString().contains("22"), 10));
		assertEquals("北京", ((TextView) mine.findViewById(R.id.weather_city)).getText().toString());
		assertEquals(4, ((ListView) mine.findViewById(R.id.weather_list)).getAdapter().getCount());

		long before = WeatherTable.loadWeather(FamilyApplication.defaultUser).updatedTime;
		mine.findViewById(R.id.weather_refresh).performClick();
		assertTrue(Phone.waitFor(() -> WeatherTable.loadWeather(FamilyApplication.defaultUser).updatedTime > before, 10));

		WeatherActivity theirs = open(member);
		TextView theirTemp = theirs.findViewById(R.id.weather_temp);
		assertTrue(Phone.waitFor(() -> theirTemp.getText().toString().contains("25"), 10));
		assertEquals("上海", ((TextView) theirs.findViewById(R.id.weather_city)).getText().toString());
	}

	@Test
	public void unknownCityShowsFailure() throws Exception {
		Phone.signIn();
		city(FamilyApplication.defaultUser, "", "101999999");
		open(null);
		assertTrue(Phone.waitFor(() -> Phone.app().getString(R.string.toast_fail)
				.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
	}

	@Test
	public void airQualityShowsIndexGradeSuggestionAndPollutants() throws Exception {
		Phone.signIn();
		city(FamilyApplication.defaultUser, "北京", "101010100");
		WeatherActivity weather = open(null);
		TextView aqi = weather.findViewById(R.id.weather_aqi);
		assertTrue(Phone.waitFor(() -> aqi.getText().toString().startsWith("68"), 10));
		aqi.performClick();

		AirQualityActivity air = (AirQualityActivity) Phone.next();
		assertEquals("68", ((TextView) air.findViewById(R.id.aqi)).getText().toString());
		assertEquals(air.getString(R.string.air_good), ((TextView) air.findViewById(R.id.aqiGrade)).getText().toString());
		assertEquals(air.getString(R.string.suggestion_2), ((TextView) air.findViewById(R.id.suggestion)).getText().toString());
		ListView list = air.findViewById(R.id.contaminationList);
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			values.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contaminationValue))
					.getText()).append(' ');
		}
		assertEquals("48 75 6 31 ", values.toString());
	}
}
