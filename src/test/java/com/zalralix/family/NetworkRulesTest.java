package com.zalralix.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.OfflineMapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

	private static void network(Application app, int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Photo transfer: refused with no network, and on mobile data while set to Wi-Fi only; allowed otherwise. */
	@Test
	public void photoTransferNeedsAllowedNetwork() {
		Application app = Phone.app();
		network(app, -1);
		assertNotEquals(0, FamilyApplication.checkWifiOnlyAllowed(app));
		assertEquals(app.getString(R.string.no_network_toast), ShadowToast.getTextOfLatestToast());

		network(app, ConnectivityManager.TYPE_MOBILE);
		AppPreferences.setSharePhotoOnlyWifi(true);
		assertNotEquals(0, FamilyApplication.checkWifiOnlyAllowed(app));
		assertEquals(app.getString(R.string.wifi_only_toast), ShadowToast.getTextOfLatestToast());
		AppPreferences.setSharePhotoOnlyWifi(false);
		assertEquals(0, FamilyApplication.checkWifiOnlyAllowed(app));
		network(app, ConnectivityManager.TYPE_WIFI);
		AppPreferences.setSharePhotoOnlyWifi(true);
		assertEquals(0, FamilyApplication.checkWifiOnlyAllowed(app));
	}

	/** Offline map: moving to mobile data pauses downloads (map updates Wi-Fi only). */
	@Test
	public void offlineMapPausesOnMobileData() {
		Application app = Phone.app();
		FamilyApplication fa = FamilyApplication.getInstance();
		network(app, ConnectivityManager.TYPE_WIFI);
		OfflineMapHelper.initOfflineMap(fa);
		fa.startOfflineDownload(131);
		assertEquals(1, fa.offlineMap.getUpdateInfo(131).status);
		network(app, ConnectivityManager.TYPE_MOBILE);
		assertEquals(3, fa.offlineMap.getUpdateInfo(131).status);
	}
}
