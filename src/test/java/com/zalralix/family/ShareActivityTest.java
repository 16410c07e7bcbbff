package com.zalralix.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalralix.account.AccountRootActivity;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.app.LauncherActivity;
import com.zalralix.family.gallery.GalleryShareTest;
import com.zalralix.family.provider.SnsProviderHelper;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Pictures another app sends to the family app. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void picturesFromAnotherAppAreSharedToThePickedMember() throws Exception {
		Phone.registerHost(Phone.app());
		AppPreferences.setAppGuideShown();
		String me = Phone.signIn();
		XMPPTCPConnection peer = Phone.peer();
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		peer.addPacketListener(p -> {
			String body = ((Message) p).getBody();
			if (body != null && body.startsWith("13")) {
				received.add(body);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		String peerJid = Phone.befriend(peer, me);

		ArrayList<Uri> pictures = new ArrayList<>();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File file = new File(Phone.app().getExternalFilesDir(null), name);
			GalleryShareTest.writePhoto(file);
			pictures.add(Uri.fromFile(file));
		}
		Activity share = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures));
		assertTrue(Phone.screen(share), share instanceof ShareActivity);
		((ShareActivity) share).getListView().setItemChecked(0, true);
		share.findViewById(R.id.btn_send).performClick();
		assertTrue(Phone.waitFor(() -> received.size() == 2 && sent(peerJid) == 2, 30));
		peer.disconnect();
	}

	@Test
	public void signedOutItAsksToSignIn() {
		Phone.registerHost(Phone.app());
		AppPreferences.setAppGuideShown();
		Activity next = launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/x.jpg")));
		assertTrue(next instanceof AccountRootActivity);
		assertEquals(Phone.app().getString(R.string.share_need_login), ShadowToast.getTextOfLatestToast());
	}

	static Activity launch(Intent intent) {
		intent.setClassName(Phone.app(), LauncherActivity.class.getName());
		return Phone.follow(Robolectric.buildActivity(LauncherActivity.class, intent).setup().get());
	}

	/** Outgoing photo rows to that member that went out. */
	static int sent(String to) {
		try (Cursor c = Phone.app().getContentResolver().query(
				Uri.withAppendedPath(SnsProviderHelper.baseUri, "communications"), null,
				"type=1 AND direction=1 AND transfer_status=2 AND assist_to=?", new String[] { to + ";" }, null)) {
			return c == null ? -1 : c.getCount();
		}
	}
}
