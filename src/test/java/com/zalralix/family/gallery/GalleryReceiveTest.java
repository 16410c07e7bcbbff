package com.zalralix.family.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.provider.SnsProviderHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** A member shares a photo with this phone: it is downloaded into the gallery, notified and shown. */
@RunWith(RobolectricTestRunner.class)
public class GalleryReceiveTest {

	@Test
	public void sharedPhotoIsDownloadedNotifiedShownAndDeleted() throws Exception {
		Phone.registerHost(Phone.app());
		String me = Phone.signIn();
		XMPPTCPConnection peer = Phone.peer();
		String peerJid = Phone.befriend(peer, me);

		// the member's phone uploads a photo and sends the share packet, as its XmppPacketSender formats it (seq 2: "<file>;<url>")
		File taken = new File(Phone.app().getCacheDir(), "taken.jpg");
		GalleryShareTest.writePhoto(taken);
		byte[] photo = Files.readAllBytes(taken.toPath());
		Message share = new Message(me + "@" + com.zalralix.family.xmpp.AccountHelper.DOMAIN, Message.Type.chat);
		share.setBody("131000032" + "1700000000001;" + Phone.upload(photo));
		peer.sendPacket(share);

		// the phone's download service fetches it from the upload store into the gallery
		assertTrue(Phone.waitFor(() -> "2|0|1700000000001.jpg".equals(received(peerJid)), 20));
		assertArrayEquals(photo, Files.readAllBytes(new File(FamilyApplication.galleryInPath, "1700000000001.jpg").toPath()));

		// the notification opens the gallery tab
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1);
		assertNotNull(notification);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		GalleryFragment gallery = ReflectionHelpers.getField(main, "galleryFragment");
		Phone.idle(300);
		assertEquals(1, gallery.listAdapter.getCount());
		assertEquals(1, gallery.gridAdapter.getCount());
		assertTrue(Phone.onScreen(gallery.listView));
		main.findViewById(R.id.galleryModeIcon).performClick();
		assertEquals(android.view.View.VISIBLE, gallery.gridContainer.getVisibility());

		// a long press deletes it
		android.view.View item = gallery.listAdapter.getView(0, null, gallery.listView);
		item.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertTrue(Phone.waitFor(() -> received(peerJid) == null && gallery.listAdapter.getCount() == 0, 10));

		// with the memory card out, the next one is listed as failed, not lost
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		share = new Message(me + "@" + com.zalralix.family.xmpp.AccountHelper.DOMAIN, Message.Type.chat);
		share.setBody("131000032" + "1700000000004;https://service.example/v1/uc/app/file/k4");
		peer.sendPacket(share);
		assertTrue(Phone.waitFor(() -> String.valueOf(received(peerJid)).matches("3\\|.\\|1700000000004.jpg"), 20));
		peer.disconnect();
	}

	/** After the screen is made anew (a rotation), the gallery actions work on the gallery page shown. */
	@Test
	public void galleryActionsWorkAfterTheScreenIsRecreated() {
		Phone.registerHost(Phone.app());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.targetTabExtra, 1)).setup();
		main.recreate();
		Phone.idle(300);
		main.get().findViewById(R.id.galleryModeIcon).performClick();
		GalleryFragment gallery = ReflectionHelpers.getField(main.get(), "galleryFragment");
		assertEquals(android.view.View.VISIBLE, gallery.gridContainer.getVisibility());
	}

	/** "transfer_status|is_read|storage_path" of the incoming photo row from that member, or null. */
	static String received(String from) {
		try (Cursor c = Phone.app().getContentResolver().query(
				Uri.withAppendedPath(SnsProviderHelper.baseUri, "communications"),
				new String[] { "transfer_status", "is_read", "storage_path" }, "type=1 AND direction=2 AND assist_from=?",
				new String[] { from }, null)) {
			return c != null && c.moveToFirst() ? c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) : null;
		}
	}
}
