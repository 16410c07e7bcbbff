package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.zalralix.family.Phone;
import com.zalralix.family.xmpp.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSubscriptionManager;

/** The parent's phone turns its data, Bluetooth, GPS, sound and brightness as the assistant asks, and reports. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParentSwitchesTest {

	@Test
	public void parentChangesSwitchesSoundAndBrightness() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Context app = Phone.app();
		Phone.registerHost(Phone.app());
		// the phone's own state: a SIM with data on, manual brightness, Bluetooth off
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
		shadowOf(tm).setDataEnabled(true);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		BluetoothAdapter.getDefaultAdapter().disable();
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;
		Peer child = new Peer("android_child");

		child.send(me, Peer.request(8, 5, 1, null));
		assertEquals("1", status(child.next("12000008500002", 20))[3]);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		child.send(me, Peer.request(10, 5, 1, null));
		assertEquals("1", status(child.next("12000010500002", 20))[4]);
		assertTrue(host.FamilyService.actions.toString(), host.FamilyService.actions.toString().contains("gps"));

		child.send(me, Peer.request(5, 6, 1, null));
		assertNotNull(child.next("12000005600002", 20));
		assertFalse(tm.isDataEnabled());

		child.send(me, Peer.request(11, 2, 2, "1/0/50/100/40"));
		String[] sound = status(child.next("12000011200002", 20));
		assertEquals("1", sound[6]); // vibrate when ringing
		assertEquals("0", sound[9]); // ring
		assertEquals("100", sound[11]); // media
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));

		child.send(me, Peer.request(12, 2, 2, "0/50"));
		String[] bright = status(child.next("12000012200002", 20));
		assertEquals("0", bright[7]);
		assertTrue(bright[8], Math.abs(Integer.parseInt(bright[8]) - 50) <= 1);
		child.connection.disconnect();
	}

	static String[] status(String body) {
		assertNotNull("no reply", body);
		return body.substring(14).split("/");
	}
}
