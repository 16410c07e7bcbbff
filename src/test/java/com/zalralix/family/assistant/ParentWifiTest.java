package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zalralix.family.Phone;
import com.zalralix.family.xmpp.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The parent's phone lists its access points, joins one with a password, and turns Wi-Fi off and on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParentWifiTest {

	@Test
	public void parentListsJoinsAndTogglesWifi() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Context app = Phone.app();
		Phone.registerHost(Phone.app());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ap("HomeAP", "aa:bb:cc:dd:ee:01", -50),
				ap("HomeAP", "aa:bb:cc:dd:ee:02", -90), ap("Cafe", "aa:bb:cc:dd:ee:03", -70)));
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;
		Peer child = new Peer("android_child");

		child.send(me, Peer.request(9, 1, 1, null));
		String list = child.next("12000009100002", 20);
		assertNotNull(list);
		assertEquals("HomeAP`aa:bb:cc:dd:ee:01`[WPA2-PSK-CCMP]` `3|Cafe`aa:bb:cc:dd:ee:03`[WPA2-PSK-CCMP]` `2|",
				list.substring(14));

		child.send(me, Peer.request(9, 2, 2, "HomeAP|aa:bb:cc:dd:ee:01|secret"));
		assertTrue(Phone.waitFor(() -> wifi.getConfiguredNetworks().size() == 1, 10));
		WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"secret\"", config.preSharedKey);
		assertEquals("aa:bb:cc:dd:ee:01", config.BSSID);
		// the phone's Wi-Fi reports the network connected; the app checks the internet (NTP) and answers
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		info.setExtraInfo("\"HomeAP\"");
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		assertEquals("HomeAP|Connected", child.next("12000009200002", 30).substring(14));
		// a network that never comes up (a wrong key): a disconnect without extra info, then the request fails
		child.send(me, Peer.request(9, 2, 2, "Cafe|aa:bb:cc:dd:ee:03|wrong"));
		assertTrue(Phone.waitFor(() -> wifi.getConfiguredNetworks().size() == 2, 10));
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(down, "mTypeName", "WIFI");
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, down));
		assertNotNull(child.next("12000009200012", 40));

		child.send(me, Peer.request(9, 6, 1, null));
		assertNotNull(child.next("12000009600001", 20));
		assertFalse(wifi.isWifiEnabled());
		child.send(me, Peer.request(9, 5, 1, null));
		assertNotNull(child.next("12000009500001", 20));
		assertTrue(wifi.isWifiEnabled());
		child.connection.disconnect();
	}

	static ScanResult ap(String ssid, String bssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = "[WPA2-PSK-CCMP]";
		r.level = level;
		return r;
	}
}
