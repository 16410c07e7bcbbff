package com.zalralix.family.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.provider.SnsProviderHelper;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.BuddyManager;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** "Miss you" touches between the parent's phone and a member. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissYouTest {

	@Test
	public void touchIsSentRecordedAndAnIncomingOneNotified() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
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

		// tap the member in the touch grid
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GalleryFragment gallery = ReflectionHelpers.getField(main, "galleryFragment");
		main.findViewById(R.id.galleryTouchIcon).performClick();
		GridView grid = gallery.gridPopup.getContentView().findViewById(R.id.popup_grid);
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.photoLayout).performClick();
		assertTrue(Phone.waitFor(() -> !received.isEmpty(), 20));
		assertTrue(received.peek(), received.peek().startsWith("13100007"));
		assertEquals(1, count("touchDetails", "direction=1 AND touch_to='" + peerJid + "'"));
		assertEquals(1, count("communications", "type=2 AND assist_to='" + peerJid + "'"));

		// the member touches back: recorded and shown in the status bar
		Message touch = new Message(me + "@" + AccountHelper.DOMAIN, Message.Type.chat);
		touch.setBody("131000072" + System.currentTimeMillis());
		peer.sendPacket(touch);
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		String name = BuddyManager.getInstance().getBuddy(peerJid).getDisplayName();
		String text = Phone.app().getString(R.string.s_statusbar_text, name);
		assertTrue(Phone.waitFor(() -> count("touchDetails", "direction=2 AND touch_from='" + peerJid + "'") == 1
				&& shadowOf(nm).getAllNotifications().stream().anyMatch(n -> text.equals(String.valueOf(n.tickerText))), 20));
		peer.disconnect();
	}

	static int count(String table, String where) {
		try (Cursor c = Phone.app().getContentResolver().query(Uri.withAppendedPath(SnsProviderHelper.baseUri, table),
				null, where, null, null)) {
			return c == null ? -1 : c.getCount();
		}
	}
}
