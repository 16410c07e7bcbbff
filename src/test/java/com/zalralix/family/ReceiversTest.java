package com.zalralix.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.zalralix.family.xmpp.XmppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/** Battery level is kept; losing the network drops the XMPP session and Wi-Fi brings it back; account deleted closes the app. */
	@Test
	public void batteryNetworkAndAccountDeleted() throws Exception {
		Application app = Phone.app();
		Phone.registerHost(app);
		Phone.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		Phone.idle(100);
		assertEquals(42, FamilyApplication.batteryLevel);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Phone.waitFor(() -> XmppManager.getConnectionState() == 1, 10));
		assertEquals(0, FamilyApplication.networkType);
		assertFalse(FamilyApplication.getInstance().networkAvailable);
		assertFalse(XmppManager.getConnection().isConnected());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Phone.waitFor(() -> XmppManager.getConnectionState() == 4, 30));
		assertEquals(2, FamilyApplication.networkType);
		assertTrue(FamilyApplication.getInstance().networkAvailable);

		app.sendBroadcast(new Intent("com.zalralix.account.notify").putExtra("account_deleted", true));
		Phone.idle(200);
		assertTrue(main.isFinishing());
	}
}
