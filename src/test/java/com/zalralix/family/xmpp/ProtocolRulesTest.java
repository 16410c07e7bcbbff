package com.zalralix.family.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zalralix.family.Phone;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.provider.SnsProviderHelper;
import com.zalralix.family.provider.TouchDetailsContract;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The chat packets the phones exchange and the receipt bookkeeping of shares, over a session that keeps what it sends. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	static final String PEER = "13800000001@" + AccountHelper.DOMAIN;
	static final List<Message> sent = new ArrayList<>();
	static XmppService service;

	@Before
	public void session() {
		Phone.registerHost(Phone.app());
		service = XmppService.getInstance(Looper.getMainLooper());
		service.connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, AccountHelper.DOMAIN)) {
			@Override protected void sendPacketInternal(Packet p) { if (p instanceof Message) sent.add((Message) p); }
			@Override public boolean isConnected() { return true; }
			@Override public String getUser() { return null; }
			@Override public String getConnectionID() { return null; }
			@Override public boolean isAuthenticated() { return true; }
			@Override public boolean isAnonymous() { return false; }
			@Override public boolean isSecureConnection() { return false; }
			@Override public boolean isUsingCompression() { return false; }
			@Override protected void connectInternal() { }
			@Override public void login(String u, String p, String r) { }
			@Override public void loginAnonymously() { }
			@Override protected void shutdown() { }
		};
		ReflectionHelpers.setStaticField(XmppManager.class, "xmppService", service);
		sent.clear();
	}

	/** Runs the action and returns the last body it sent that is not a dummy. */
	static String send(Runnable action) {
		sent.clear();
		action.run();
		Phone.idle(100);
		String body = null;
		for (Message m : sent) {
			if (!m.getBody().startsWith("2x")) {
				body = m.getBody();
			}
		}
		return body;
	}

	static void receive(String body) {
		Message m = new Message(AccountHelper.getCurrentAccount(), Message.Type.chat);
		m.setFrom(PEER + "/android_child");
		m.setBody(body);
		new MessageListener().processPacket(m);
	}

	static Intent lastBroadcast() {
		List<Intent> all = shadowOf(Phone.app()).getBroadcastIntents();
		return all.get(all.size() - 1);
	}

	/** A command reaches the command branch (a phone that does not assist answers "000A" to the sender), a reply the reply branch with its fields, "2z" the unsupported branch, a share the download. */
	@Test
	public void controlPacketsDecodeIntoTheirBranch() {
		String ask = send(() -> XmppPacketSender.requestRemoteStatus(PEER));
		assertTrue(sent.get(0).getBody().startsWith("2x"));
		String answer = send(() -> receive(ask));
		assertEquals(PEER, sent.get(sent.size() - 1).getTo());
		assertEquals("120000061000A2", answer);

		receive(send(() -> XmppPacketSender.ecmResponse(PEER, "0002", 2, "139;138")));
		Intent ecm = lastBroadcast();
		assertEquals("com.zalralix.ecm.set.response", ecm.getAction());
		assertEquals("0002|139;138|" + PEER, ecm.getStringExtra("errorCode") + "|" + ecm.getStringExtra("payload") + "|" + ecm.getStringExtra("from"));

		// an older phone does not know the data-control command and sends it back marked "2z"
		String dataAsk = send(() -> XmppPacketSender.requestDataControl(PEER));
		receive(send(() -> XmppPacketSender.sendUnsupportResponse(PEER, dataAsk.substring(1))));
		assertEquals("0601", lastBroadcast().getStringExtra("errorCode"));
		// and this phone does the same with a command it does not know
		assertEquals("2z1100001911", send(() -> receive("21100001911")));

		// a photo share goes to the download branch, once however often it arrives
		String share = send(() -> XmppPacketSender.shareMsgToMultiUser(PEER + ";", 2, "s;http://127.0.0.1/s.jpg", null));
		receive(share);
		assertTrue(Phone.waitFor(() -> PEER.equals(SnsProviderHelper.getLastShareAccount()), 10));
		receive(share);
		Phone.idle(500);
		assertEquals(1, SnsProviderHelper.getUnreadShareMsgCount());
	}

	/** Of a photo shared to two members, a receipt marks only its member's slot; the monitor times out the slots still waiting, and a touch never confirmed is dropped. */
	@Test
	public void receiptsMarkTheirSlotAndTheRestTimeOut() throws Exception {
		Uri row = CommunicationRecords.addUploadRecord(AccountHelper.getCurrentAccount(), "a@d;b@d;", "p.jpg");
		String body = send(() -> XmppPacketSender.shareMsgToMultiUser("a@d;b@d;", 2, "p;http://127.0.0.1/p.jpg", row));
		assertEquals("131000032p;http://127.0.0.1/p.jpg", body);
		assertEquals(2, sent.stream().filter(m -> m.getBody().equals(body)).count());
		Message second = sent.stream().filter(m -> m.getTo().equals("b@d")).findFirst().get();
		SnsProviderHelper.markShareMsgReceipt(second.getPacketID());
		assertEquals("0;1;", column(row, "receipt_status"));

		TouchDetailsContract.addOutgoingTouch(PEER);
		Phone.idle(100);
		assertEquals(1, TouchDetailsContract.getPendingReceiptRecords().size());
		service.pingInterval = -1;
		((Runnable) ReflectionHelpers.getField(service, "monitorTask")).run();
		assertEquals("-1;1;", column(row, "receipt_status"));
		assertEquals(0, TouchDetailsContract.getPendingReceiptRecords().size());
	}

	/** Only incoming photos not yet seen count as unread; a touch sent or a photo shared out does not. */
	@Test
	public void unreadCountsOnlyIncomingPhotos() {
		CommunicationRecords.addUploadRecord(AccountHelper.getCurrentAccount(), PEER + ";", "q.jpg");
		TouchDetailsContract.addOutgoingTouch(PEER);
		CommunicationRecords.addDownloadPhotoRecord(PEER, AccountHelper.getCurrentAccount(), "r.jpg", "http://127.0.0.1/r.jpg", 0, false, 1L);
		assertEquals(1, SnsProviderHelper.getUnreadShareMsgCount());
		assertEquals(PEER, SnsProviderHelper.getLastShareAccount());
	}

	static String column(Uri row, String name) {
		try (Cursor c = Phone.app().getContentResolver().query(row, new String[] { name }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
