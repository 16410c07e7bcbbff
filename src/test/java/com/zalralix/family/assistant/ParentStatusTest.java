package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.zalralix.family.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/** The parent's phone answers an assistant's status and location requests. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParentStatusTest {

	@Test
	public void parentReportsStatusAndLocation() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Context app = Phone.app();
		Phone.registerHost(Phone.app());
		String me = Phone.signIn() + "@" + com.zalralix.family.xmpp.AccountHelper.DOMAIN;
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

		Peer child = new Peer("android_child");
		child.send(me, Peer.request(6, 1, 1, null));
		String status = child.next("12000006100002", 20);
		assertNotNull(status);
		String[] fields = status.substring(14).split("/");
		assertEquals(13, fields.length);
		assertEquals("1", fields[0]); // Wi-Fi on
		assertEquals("1", fields[5]); // silent
		assertEquals("100", fields[11]); // media volume

		child.send(me, Peer.request(1, 1, 1, null));
		String location = child.next("12000001100002", 20);
		assertNotNull(location);
		assertTrue(location, location.substring(14).split("/").length >= 2);
		child.connection.disconnect();
	}
}
