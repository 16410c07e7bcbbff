package com.zalralix.family.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.provider.SnsProviderHelper;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Sharing a photo from the gallery tab to a member. */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareTest {

	@Test
	public void cameraPhotoIsUploadedAndSentToTheChosenMember() throws Exception {
		Phone.registerHost(Phone.app());
		String me = Phone.signIn();
		XMPPTCPConnection peer = Phone.peer();
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		DeliveryReceiptManager.getInstanceFor(peer).enableAutoReceipts();
		peer.addPacketListener(p -> {
			String body = ((Message) p).getBody();
			if (body != null && !body.startsWith("2x")) {
				received.add(body);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		String peerJid = Phone.befriend(peer, me);

		// the gallery tab's share action, "take a photo"
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.targetTabExtra, 1)).setup().get();
		GalleryFragment gallery = ReflectionHelpers.getField(main, "galleryFragment");
		main.findViewById(R.id.galleryShareIcon).performClick();
		gallery.sharePopup.getContentView().findViewById(R.id.line2).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePhoto(new File(gallery.capturedPhotoUri.getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());

		// the camera result screen: pick the member, send
		CameraResultActivity result = (CameraResultActivity) Phone.next();
		// a moment later, retake, then back out of the camera: the photo on screen stays the one to send
		String shown = result.photoPath;
		Phone.idle(500);
		result.reTakeButton.performClick();
		shadowOf(result).receiveResult(shadowOf(result).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(shown, result.photoPath);
		result.buddyGrid.performItemClick(null, 0, 0);
		result.sendButton.performClick();

		String[] row = new String[1];
		assertTrue(Phone.waitFor(() -> (row[0] = sentRow(peerJid)) != null && row[0].startsWith("2|1;"), 30));
		String body = received.stream().filter(b -> b.startsWith("13")).findFirst().orElse(null);
		assertTrue(body, body != null && body.startsWith("13100003") && body.contains(";https://service.example/"));
		String url = body.substring(body.indexOf(';') + 1);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentLength() > 0);
		peer.disconnect();
	}

	public static void writePhoto(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** "transfer_status|receipt_status" of the outgoing photo row to that member, or null. */
	static String sentRow(String to) {
		try (Cursor c = Phone.app().getContentResolver().query(
				Uri.withAppendedPath(SnsProviderHelper.baseUri, "communications"),
				new String[] { "transfer_status", "receipt_status" }, "type=1 AND direction=1 AND assist_to=?",
				new String[] { to + ";" }, null)) {
			return c != null && c.moveToFirst() ? c.getInt(0) + "|" + c.getString(1) : null;
		}
	}
}
