package com.zalralix.family.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalralix.family.Phone;
import com.zalralix.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

	/** "Check for updates" asks the market: a newer version is offered; none → "no upgrade found"; offline → its toast. */
	@Test
	public void checkForUpdates() throws Exception {
		Application app = Phone.app();
		Phone.registerHost(app);
		Activity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();

		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		NetworkInfo mobile = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		manage.findViewById(R.id.rl_update).performClick();
		assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());

		network.setActiveNetworkInfo(mobile);
		manage.findViewById(R.id.rl_update).performClick();
		assertTrue(Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30));
		Activity offer = Phone.next();
		String upgrade = app.getString(R.string.opt_upgrade) + "\n  " + app.getString(R.string.new_version_label, "3.0.0");
		assertTrue(Phone.waitFor(() -> Phone.screen(offer).contains(upgrade), 10));
		assertTrue(Phone.screen(offer).contains(app.getString(R.string.new_version_label, "1.2.0")));

		installed(app, app.getPackageName(), 300);
		installed(app, "com.zalralix.rdp", 120);
		offer.findViewById(R.id.rl_update).performClick();
		String none = app.getString(R.string.no_upgradation_found);
		assertTrue(Phone.waitFor(() -> none.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 30));
	}

	static void installed(Application app, String pkg, int versionCode) throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA | PackageManager.GET_PROVIDERS);
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
