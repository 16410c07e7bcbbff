package com.zalralix.family.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.provider.SnsProviderHelper;
import com.zalralix.family.xmpp.AccountHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** A received photo waiting for Wi-Fi is downloaded again once the setting allows any network; a file the upload store lacks ends failed. */
@RunWith(RobolectricTestRunner.class)
public class RedownloadTest {

	@Test
	public void photoWaitingForWifiIsRedownloadedWhenTheSettingIsTurnedOff() throws Exception {
		Phone.registerHost(Phone.app());
		AppPreferences.setSharePhotoOnlyWifi(true);
		String me = Phone.signIn();
		XMPPTCPConnection peer = Phone.peer();
		String peerJid = Phone.befriend(peer, me);
		Message share = new Message(me + "@" + AccountHelper.DOMAIN, Message.Type.chat);
		share.setBody("131000032" + "1700000000003;https://service.example/v1/uc/app/file/missing");
		peer.sendPacket(share);
		String[] row = new String[1];
		assertTrue(Phone.waitFor(() -> (row[0] = row(peerJid)) != null, 20));
		assertTrue(row[0], row[0].startsWith("1|1|"));
		long firstId = Long.parseLong(row[0].substring(4));

		// the screen left before the pending downloads are counted asks nothing
		SettingActivity left = Robolectric.buildActivity(SettingActivity.class).setup().get();
		left.findViewById(R.id.rl_share_img_wifi).performClick();
		left.findViewById(R.id.tleftImage).performClick();
		Phone.idle(2000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppPreferences.setSharePhotoOnlyWifi(true);

		// settings: "share photos on Wi-Fi only" off, confirm the re-download
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_share_img_wifi).performClick();
		assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).isShown(), 10));
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		// a new request for any network takes the first one's place; the missing file ends failed in the list
		assertTrue(Phone.waitFor(() -> row(peerJid).startsWith("3|0|"), 10));
		ShadowDownloadManager dm = Shadow.extract(Phone.app().getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(dm.getRequest(firstId + 1));
		assertEquals("https://service.example/v1/uc/app/file/missing", request.getUri().toString());
		assertTrue(request.getAllowedNetworkTypes() != DownloadManager.Request.NETWORK_WIFI);
		assertEquals(DownloadManager.STATUS_FAILED, request.getStatus());

		// Wi-Fi only again: the next photo waits; with the memory card out it cannot be downloaded again and is listed as failed
		settings.findViewById(R.id.rl_share_img_wifi).performClick();
		Message again = new Message(me + "@" + AccountHelper.DOMAIN, Message.Type.chat);
		again.setBody("131000032" + "1700000000005;https://service.example/v1/uc/app/file/k5");
		peer.sendPacket(again);
		assertTrue(Phone.waitFor(() -> row(peerJid).startsWith("1|1|"), 20));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		settings.findViewById(R.id.rl_share_img_wifi).performClick();
		assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).isShown(), 10));
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertTrue(Phone.waitFor(() -> row(peerJid).startsWith("3|"), 10));
		peer.disconnect();
	}

	/** "transfer_status|is_wifi_only|download_id" of the newest incoming photo from that member. */
	static String row(String from) {
		try (Cursor c = Phone.app().getContentResolver().query(
				Uri.withAppendedPath(SnsProviderHelper.baseUri, "communications"),
				new String[] { "transfer_status", "is_wifi_only", "download_id" }, "direction=2 AND assist_from=?",
				new String[] { from }, "date DESC")) {
			return c != null && c.moveToFirst() ? c.getInt(0) + "|" + c.getInt(1) + "|" + c.getLong(2) : null;
		}
	}
}
