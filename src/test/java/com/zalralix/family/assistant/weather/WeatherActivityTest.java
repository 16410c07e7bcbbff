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
}
