package com.zalralix.family.assistant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sound settings screen, opened from the settings, turns the miss-you and notification sounds off and on. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingActivityTest {

	@Test
	public void togglesMissYouAndNotificationSounds() {
		Phone.registerHost(Phone.app());
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.rl_sound_setting).performClick();
		SoundSettingActivity screen = (SoundSettingActivity) Phone.next();
		CheckBox missYou = screen.findViewById(R.id.toggle_missu_sound_checkbox_id);
		CheckBox notify = screen.findViewById(R.id.toggle_notifiy_sound_checkbox_id);
		assertTrue(missYou.isChecked() && notify.isChecked());

		screen.findViewById(R.id.rl_missu_sound_id).performClick();
		assertFalse(AppPreferences.isMissuSoundOn());
		assertTrue(AppPreferences.isNotifySoundOn());
		screen.findViewById(R.id.rl_notification_sound_id).performClick();
		assertFalse(AppPreferences.isNotifySoundOn());
		screen.findViewById(R.id.rl_missu_sound_id).performClick();
		assertTrue(AppPreferences.isMissuSoundOn());
	}
}
