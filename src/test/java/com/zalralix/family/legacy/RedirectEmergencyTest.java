package com.zalralix.family.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.zalralix.family.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old emergency entry stores the emergency number and hands over to the phone's emergency-contact settings. */
@RunWith(RobolectricTestRunner.class)
public class RedirectEmergencyTest {

	@Test
	public void storesNumberAndOpensPhoneSettings() {
		RedirectEmergency redirect = Robolectric.buildActivity(RedirectEmergency.class).setup().get();
		assertEquals("1234", Settings.System.getString(Phone.app().getContentResolver(), "emergency_contact"));
		Intent next = shadowOf(redirect).getNextStartedActivity();
		assertEquals("ZALRALIX_ACTION_LAUNCH_EMERGENCY_CONTACTS", next.getAction());
		assertEquals("com.android.settings.EmergencyContactSettings", next.getComponent().getClassName());
		assertTrue(redirect.isFinishing());
	}
}
