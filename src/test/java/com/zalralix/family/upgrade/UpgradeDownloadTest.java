package com.zalralix.family.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloadTest {

	private Application app;

	/** On Wi-Fi the download is Wi-Fi only; the market's package arrives, its MD5 is verified and the installer gets it. */
	@Test
	public void downloadVerifyInstall() throws Exception {
		Activity manage = offered();
		network(ConnectivityManager.TYPE_WIFI);
		row(manage, "Family").findViewById(R.id.status).performClick();

		DownloadManager.Request request = request(app.getPackageName());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		installs(request);
	}

	/** A Wi-Fi only download waits when the phone leaves Wi-Fi before it starts and can be cancelled; over mobile data after the confirm it downloads. */
	@Test
	public void waitCancelAndMobileDownload() throws Exception {
		Activity manage = offered();
		String rdp = "com.zalralix.rdp";
		network(ConnectivityManager.TYPE_WIFI);
		row(manage, "Remote Desktop").findViewById(R.id.status).performClick();
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request(rdp)).getAllowedNetworkTypes());
		String cancel = app.getString(R.string.opt_cancel);
		assertTrue(Phone.waitFor(() -> cancel.equals(status(manage, "Remote Desktop")), 10));
		String paused = app.getString(R.string.upgradation_download_paused_wifi);
		assertTrue(Phone.waitFor(() -> paused.equals(
				((TextView) row(manage, "Remote Desktop").findViewById(R.id.upg_msg)).getText().toString()), 10));
		row(manage, "Remote Desktop").findViewById(R.id.status).performClick();
		assertEquals(0, UpgradeAppProvider.queryByPkgName(rdp).downloadId);
		assertEquals(0, downloads().getRequestCount());

		String upgrade = app.getString(R.string.opt_upgrade);
		assertTrue(Phone.waitFor(() -> upgrade.equals(status(manage, "Remote Desktop")), 10));
		row(manage, "Remote Desktop").findViewById(R.id.status).performClick();
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(app.getString(R.string.download_data_confirm_dlg_msg),
				((TextView) confirm.findViewById(R.id.alertMessage)).getText().toString());
		confirm.findViewById(R.id.alertPositive).performClick();
		DownloadManager.Request request = request(rdp);
		assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
				shadowOf(request).getAllowedNetworkTypes());
		installs(request);
	}

	/** Runs the check against the market and returns app management showing the offers. */
	private Activity offered() {
		app = Phone.app();
		Phone.registerHost(app);
		UpgradeHelper.doCheckUpgrade(app, true, false);
		assertTrue(Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30));
		Activity manage = Phone.next();
		String upgrade = app.getString(R.string.opt_upgrade);
		assertTrue(Phone.waitFor(() -> upgrade.equals(status(manage, "Family"))
				&& upgrade.equals(status(manage, "Remote Desktop")), 10));
		return manage;
	}

	private static View row(Activity manage, String name) {
		ViewGroup list = manage.findViewById(R.id.app_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String status(Activity manage, String name) {
		View row = row(manage, name);
		return row == null ? null : ((TextView) row.findViewById(R.id.status)).getText().toString();
	}

	private void network(int type) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private ShadowDownloadManager downloads() {
		return Shadow.extract(app.getSystemService(DownloadManager.class));
	}

	private DownloadManager.Request request(String pkg) {
		return downloads().getRequest(UpgradeAppProvider.queryByPkgName(pkg).downloadId);
	}

	/** The download service fetches the market's package; once verified, the installer is started with those bytes. */
	private void installs(DownloadManager.Request request) throws Exception {
		assertTrue(Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(shadowOf(request).getDestination().getPath(), install.getData().getPath());
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(install.getData().getPath())));
		}
	}
}
