package com.zalralix.family.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.simple.SContactsSelectActivity;
import com.zalralix.family.upgrade.AppManageActivity;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The remote-desktop handshake (command 18) between the parent's phone and a member's phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RdpCallTest {

	BlockingQueue<String> received = new LinkedBlockingQueue<>();
	XMPPTCPConnection peer;
	String me;

	@Test
	public void handshakeBothWaysWithStatusToastsAndMissingApp() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Application app = Phone.app();
		Phone.registerHost(app);
		// this phone is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		me = Phone.signIn();
		peer = Phone.peer();
		peer.addPacketListener(p -> {
			String body = ((Message) p).getBody();
			if (body != null && body.startsWith("000018", 2)) {
				received.add(body);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		String peerJid = Phone.befriend(peer, me);
		RdpManager manager = RdpManager.getInstance();

		// favourites' remote desk, pick the member, call
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.remote_desk).performClick();
		Activity next = Phone.next();
		assertTrue(ShadowToast.getTextOfLatestToast(), next instanceof SContactsSelectActivity);
		SContactsSelectActivity select = (SContactsSelectActivity) next;
		GridView grid = select.findViewById(R.id.contact_list);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		select.findViewById(R.id.save_zone).performClick();
		String request = next();
		assertTrue(request, request.startsWith("11000018") && request.contains("\"minversion\":9")
				&& request.contains("\"version\":10") && request.contains("\"sip\":\""));

		// the remote-desktop app was started for the call and reports that it started
		Intent ready = shadowOf(app).getNextStartedService();
		while (!ready.hasExtra("buddyId")) {
			ready = shadowOf(app).getNextStartedService(); // the app is also started when XMPP signs in
		}
		assertEquals(host.RdpRemoteCareService.ACTION_READY, ready.getAction());
		assertEquals(StringUtils.parseName(peerJid), ready.getStringExtra("buddyId"));
		Robolectric.buildService(host.RdpRemoteCareService.class, ready).create().startCommand(0, 1);
		assertTrue(Phone.waitFor(() -> manager.progressDialog == null, 10));

		// the member's answers and the app's statuses show their toasts
		answer(3);
		assertToast(R.string.rdp_remote_version_toolow);
		app.sendBroadcast(new Intent(host.RdpRemoteCareService.ACTION_STATUS).putExtra("data", 6));
		assertToast(R.string.rdp_remote_busy);
		answer(1);
		assertToast(R.string.rdp_remote_sip_open_fail);
		assertTrue(Phone.waitFor(() -> manager.session == null, 10));

		// the member calls: this phone starts the app, and answers 5 when the call starts
		send(request.substring(0, request.indexOf('{')) + "{\"version\":10,\"minversion\":9,\"status\":0,\"sip\":\"s\"}");
		Intent[] callee = new Intent[1];
		assertTrue(Phone.waitFor(() -> (callee[0] = shadowOf(app).getNextStartedService()) != null
				&& callee[0].hasExtra("pwd"), 10));
		assertEquals(me, callee[0].getStringExtra("myId"));
		app.sendBroadcast(new Intent(host.RdpRemoteCareService.ACTION_STATUS).putExtra("data", 3)
				.putExtra("buddy", StringUtils.parseName(peerJid)));
		String reply = next();
		assertTrue(reply, reply.startsWith("12000018") && reply.contains("\"status\":5"));

		// the call starts before the handshake made a session: the session is made from the broadcast
		manager.session = null;
		app.sendBroadcast(new Intent(host.RdpRemoteCareService.ACTION_STATUS).putExtra("data", 3)
				.putExtra("buddy", StringUtils.parseName(peerJid)).putExtra("myRole", 2));
		assertTrue(Phone.waitFor(() -> manager.session != null && manager.session.myRole == 2, 10));
		assertEquals(peerJid, manager.session.peerId);

		// a caller too old for this phone gets status 7
		manager.session = null;
		send(request.substring(0, request.indexOf('{')) + "{\"version\":5,\"minversion\":5,\"status\":0,\"sip\":\"s\"}");
		reply = next();
		assertTrue(reply, reply.contains("\"status\":7"));

		// without the remote-desktop app, app management opens
		shadowOf(app.getPackageManager()).deletePackage(host.RdpRemoteCareService.PACKAGE);
		main.findViewById(R.id.remote_desk).performClick();
		Intent manage = shadowOf(app).getNextStartedActivity();
		assertEquals(AppManageActivity.class.getName(), manage.getComponent().getClassName());
		peer.disconnect();
	}

	String next() throws Exception {
		String[] body = new String[1];
		assertTrue(Phone.waitFor(() -> (body[0] = received.poll()) != null, 20));
		return body[0];
	}

	void send(String body) throws Exception {
		Message m = new Message(me + "@" + com.zalralix.family.xmpp.AccountHelper.DOMAIN, Message.Type.chat);
		m.setBody(body);
		peer.sendPacket(m);
	}

	/** A reply as the member's RdpHandler sends it (XmppPacketSender.remoteDesktopResponse). */
	void answer(int status) throws Exception {
		send("12000018" + "2" + "0000" + "2" + "{\"version\":10,\"minversion\":9,\"status\":" + status + ",\"sip\":\"s\"}");
	}

	static void assertToast(int id) {
		String text = Phone.app().getString(id);
		assertTrue(text, Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10));
	}
}
