package com.zalralix.family.assistant.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CitySelectorActivityTest {

	private WeatherActivity weather;
	private Intent selectorIntent;
	private ActivityController<CitySelectorActivity> controller;

	/** The selector the weather screen started, built as the system would. */
	private CitySelectorActivity selector() {
		ShadowActivity.IntentForResult started = shadowOf(weather).getNextStartedActivityForResult();
		selectorIntent = started.intent;
		controller = Robolectric.buildActivity(CitySelectorActivity.class, selectorIntent).setup();
		return controller.get();
	}

	/** Hands the selector's result back to the weather screen and waits for its temperature. */
	private void back(CitySelectorActivity selector, String city, String temp) {
		assertTrue(selector.isFinishing());
		ShadowActivity s = shadowOf(selector);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		shadowOf(weather).receiveResult(selectorIntent, s.getResultCode(), s.getResultIntent());
		TextView tempView = weather.findViewById(R.id.weather_temp);
		assertTrue(Phone.waitFor(() -> tempView.getText().toString().contains(temp), 10));
		assertEquals(city, ((TextView) weather.findViewById(R.id.weather_city)).getText().toString());
	}

	@Test
	public void searchHotCityAndLocateMe() throws Exception {
		Phone.registerHost(Phone.app());
		Phone.signIn();
		weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();

		// no city yet: the selector opens; search
		CitySelectorActivity selector = selector();
		((SearchView) selector.findViewById(R.id.cd_search_view)).setQuery("上海", false);
		ListView all = selector.findViewById(R.id.allCity);
		assertEquals("上海", ((CityInfo) all.getAdapter().getItem(0)).city);
		all.performItemClick(null, 0, 0);
		back(selector, "上海", "25");

		// hot cities: the last pick is remembered, Beijing picked from the grid
		weather.findViewById(R.id.weather_city).performClick();
		selector = selector();
		GridView grid = selector.findViewById(R.id.hotCity);
		assertEquals("上海", ((CityInfo) grid.getAdapter().getItem(1)).city);
		int beijing = -1;
		for (int i = 3; i < grid.getAdapter().getCount(); i++) {
			if ("北京".equals(((CityInfo) grid.getAdapter().getItem(i)).city)) {
				beijing = i;
			}
		}
		grid.performItemClick(null, beijing, beijing);
		back(selector, "北京", "22");

		// locate me: the phone is in Shanghai
		host.CdGeoService.city = "上海市";
		host.CdGeoService.district = "浦东新区";
		weather.findViewById(R.id.weather_city).performClick();
		selector = selector();
		GridView history = selector.findViewById(R.id.hotCity);
		assertEquals("北京", ((CityInfo) history.getAdapter().getItem(1)).city);
		assertEquals("上海", ((CityInfo) history.getAdapter().getItem(2)).city);
		selector.findViewById(R.id.currentCity).performClick();
		CitySelectorActivity located = selector;
		assertTrue(Phone.waitFor(located::isFinishing, 10));
		back(selector, "上海", "25");

		// a city picked before the location report: the location service is let go with the screen
		weather.findViewById(R.id.weather_city).performClick();
		selector = selector();
		selector.findViewById(R.id.currentCity).performClick();
		((GridView) selector.findViewById(R.id.hotCity)).performItemClick(null, beijing, beijing);
		controller.destroy();
		assertFalse(shadowOf(Phone.app()).getBoundServiceConnections().contains(selector.locationConnection));
	}
}
