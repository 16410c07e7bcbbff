package com.zalralix.family.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.gallery.GalleryShareTest;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.Buddy;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The parent's simple home: the unread photo badge and sharing a picture to the family. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SHomeShareTest {

	@Test
	public void homeShowsUnreadPhotoAndSharesAPicture() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		String me = Phone.signIn();
		XMPPTCPConnection[] peers = { Phone.peer(), Phone.peer() };
		// the one who joins later, while the picture's recipients are picked, sorts first
		java.util.Arrays.sort(peers, (a, b) -> a.getUser().compareTo(b.getUser()));
		XMPPTCPConnection peer = peers[1];
		XMPPTCPConnection later = peers[0];
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		peer.addPacketListener(p -> {
			String body = ((Message) p).getBody();
			if (body != null && body.startsWith("13")) {
				received.add(body);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		later.addPacketListener(p -> {
			String body = ((Message) p).getBody();
			if (body != null && body.startsWith("13")) {
				received.add("to the one who joined later: " + body);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		Phone.befriend(peer, me);

		// a member's photo arrives: the home shows the unread badge
		Message share = new Message(me + "@" + AccountHelper.DOMAIN, Message.Type.chat);
		share.setBody("131000032" + "1700000000002;https://service.example/v1/uc/app/file/k2");
		peer.sendPacket(share);
		Activity home = Robolectric.buildActivity(SHomeActivity.class).setup().get();
		TextView label = home.findViewById(R.id.share_picture_action_name);
		assertTrue(Phone.waitFor(() -> label.getText().toString().endsWith("(1)"), 20));
		assertEquals(View.VISIBLE, home.findViewById(R.id.share_unread_layout).getVisibility());

		// share a picture: pick it, pick the family member, save
		home.findViewById(R.id.share_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(Phone.app().getExternalFilesDir(null), "p.jpg");
		GalleryShareTest.writePhoto(picture);
		ArrayList<Uri> data = new ArrayList<>();
		data.add(Uri.fromFile(picture));
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", data));
		SContactsMultiSlectActivity select = (SContactsMultiSlectActivity) Phone.next();
		GridView grid = select.gridView;
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
		String joined = Phone.befriend(later, me);
		assertTrue(Phone.waitFor(() -> joined.equals(((Buddy) grid.getAdapter().getItem(0)).userId), 20));
		select.findViewById(R.id.save_zone).performClick();
		assertTrue(Phone.waitFor(() -> !received.isEmpty(), 30));
		assertTrue(received.peek(), received.peek().startsWith("13100003"));
		peer.disconnect();
		later.disconnect();
	}
}
