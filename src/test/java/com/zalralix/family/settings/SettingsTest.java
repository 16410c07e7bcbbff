package com.zalralix.family.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalralix.config.ConfigInfo;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.assistant.SoundSettingActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** On the parent's phone (where location can be shown) each row flips its stored setting (kept for the next visit), sound, about and its help page open their screens, exit closes them all. */
	@Test
	public void rowsFlipSettingsOpenScreensAndExit() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		boolean share = AppPreferences.isSharePhotoOnlyWifi();
		boolean map = ConfigInfo.upgradeMapWifiOnly;
		boolean location = AppPreferences.isPublicLocation();
		boolean sound = AppPreferences.isNotifySoundOn();
		assertTrue(Phone.onScreen(settings.findViewById(R.id.rl_share_img_wifi)));

		settings.findViewById(R.id.rl_share_img_wifi).performClick();
		settings.findViewById(R.id.rl_map_wifi).performClick();
		settings.findViewById(R.id.rl_show_location).performClick();
		settings.findViewById(R.id.rl_notification_sound_id).performClick();
		Phone.idle(1500);
		assertEquals(!share, AppPreferences.isSharePhotoOnlyWifi());
		assertEquals(!map, Phone.app().getSharedPreferences("service_framework_cfg", Context.MODE_PRIVATE)
				.getBoolean("upgrade_map_wifi_only", map));
		assertEquals(!location, AppPreferences.isPublicLocation());
		assertEquals(settings.getString(location ? R.string.hide_location : R.string.show_location),
				((TextView) settings.findViewById(R.id.share_location_textview)).getText().toString());
		assertEquals(!sound, AppPreferences.isNotifySoundOn());

		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(!share, checked(again, R.id.share_img_wifi_only_checkbox));
		assertEquals(!map, checked(again, R.id.upgrade_offline_map_wifi_only_checkbox));
		assertEquals(!location, checked(again, R.id.show_location_checkbox));
		assertEquals(!sound, checked(again, R.id.toggle_notifiy_sound_checkbox_id));
		assertNotEquals(share, ConfigInfo.shareImgWifiOnly);

		settings.findViewById(R.id.rl_sound_setting).performClick();
		Activity soundScreen = Phone.next();
		assertTrue(soundScreen instanceof SoundSettingActivity);
		settings.findViewById(R.id.rl_about).performClick();
		Activity about = Phone.next();
		assertTrue(about instanceof AboutActivity);
		about.findViewById(R.id.rl_help).performClick();
		String help = shadowOf((WebView) Phone.next().findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(200, ((HttpURLConnection) new URL(help).openConnection()).getResponseCode());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		settings.findViewById(R.id.rl_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		Phone.idle(200);
		assertTrue(settings.isFinishing() && again.isFinishing() && soundScreen.isFinishing() && about.isFinishing());
	}

	/** On a high-density screen the parent's loading dialog shows its text at the size its dimension gives. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void loadingTextKeepsItsSize() {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_share_img_wifi).performClick();
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loadingText);
		assertEquals(settings.getResources().getDimension(R.dimen.loadingTextSize), text.getTextSize(), 0.5f);
	}
}
