package com.zalralix.family.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlatformDownloadManager.class, PlatformDownloadManager.Request.class })
public class UpgradeDownloadTest {

	private Application app;

	/** On Wi-Fi the download is Wi-Fi only; it completes, its MD5 is verified and the installer gets the APK. */
	@Test
	public void downloadVerifyInstall() throws Exception {
		Activity manage = offered();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		row(manage, "Family").findViewById(R.id.status).performClick();

		DownloadManager.Request request = request(app.getPackageName());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		File apk = complete(request, fetch(request));
		assertTrue(Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	/** Over mobile data after the confirm; the running download can be cancelled; a package with a wrong MD5 is refused. */
	@Test
	public void mobileDownloadCancelAndInvalid() throws Exception {
		Activity manage = offered();
		String rdp = "com.zalralix.rdp";
		row(manage, "Remote Desktop").findViewById(R.id.status).performClick();
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(app.getString(R.string.download_data_confirm_dlg_msg),
				((TextView) confirm.findViewById(R.id.alertMessage)).getText().toString());
		confirm.findViewById(R.id.alertPositive).performClick();
		DownloadManager.Request request = request(rdp);
		assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
				shadowOf(request).getAllowedNetworkTypes());

		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		String cancel = app.getString(R.string.opt_cancel);
		assertTrue(Phone.waitFor(() -> cancel.equals(status(manage, "Remote Desktop")), 10));
		row(manage, "Remote Desktop").findViewById(R.id.status).performClick();
		assertEquals(0, UpgradeAppProvider.queryByPkgName(rdp).downloadId);
		assertEquals(0, downloads().getRequestCount());

		String upgrade = app.getString(R.string.opt_upgrade);
		assertTrue(Phone.waitFor(() -> upgrade.equals(status(manage, "Remote Desktop")), 10));
		row(manage, "Remote Desktop").findViewById(R.id.status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		complete(request(rdp), "not the package".getBytes("UTF-8"));
		String invalid = app.getString(R.string.apk_invalid);
		assertTrue(Phone.waitFor(() -> invalid.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20));
		assertEquals(102, UpgradeAppProvider.queryByPkgName(rdp).state);
	}

	/** Runs the check against the market and returns app management showing the offers. */
	private Activity offered() {
		app = Phone.app();
		Phone.registerHost(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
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

	private ShadowDownloadManager downloads() {
		return Shadow.extract(app.getSystemService(DownloadManager.class));
	}

	private DownloadManager.Request request(String pkg) {
		return downloads().getRequest(UpgradeAppProvider.queryByPkgName(pkg).downloadId);
	}

	private static byte[] fetch(DownloadManager.Request request) throws Exception {
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Finishes the download as the phone's download service does: the file, the row, the broadcast. */
	private File complete(DownloadManager.Request request, byte[] bytes) throws Exception {
		File file = new File(shadowOf(request).getDestination().getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		shadowOf(request).setTotalSize(bytes.length);
		shadowOf(request).setBytesSoFar(bytes.length);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
		return file;
	}
}
