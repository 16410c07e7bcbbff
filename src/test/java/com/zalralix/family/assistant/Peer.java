package com.zalralix.family.assistant;

import com.zalralix.family.Phone;
import com.zalralix.family.xmpp.AccountHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

/** The other phone played by a plain XMPP client signed in with the app's resource name ("android_parent" or "android_child"). */
final class Peer {

	final XMPPTCPConnection connection;
	final String jid;
	/** Every command body received (dummies left out). */
	final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	/** Maps a received body to the reply body (null: no reply). */
	volatile Function<String, String> answer = body -> null;

	Peer(String resource) throws Exception {
		String mobile = Phone.newNumber();
		JSONObject body = Phone.register(mobile, "pw");
		ConnectionConfiguration config = new ConnectionConfiguration("talk2.messaging.example", 5222, AccountHelper.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		connection = new XMPPTCPConnection(config);
		connection.connect();
		connection.login(mobile, body.getString("ticket"), resource);
		jid = mobile + "@" + AccountHelper.DOMAIN;
		connection.addPacketListener(packet -> {
			Message m = (Message) packet;
			if (m.getBody() == null || m.getBody().startsWith("2x")) {
				return;
			}
			received.add(m.getBody());
			String reply = answer.apply(m.getBody());
			if (reply != null) {
				Message r = new Message(m.getFrom(), Message.Type.chat);
				r.setBody(reply);
				connection.sendPacket(r);
			}
		}, new MessageTypeFilter(Message.Type.chat));
	}

	/** Asks the app's user for a mutual subscription; the app accepts and asks back, this side accepts. */
	void befriend(String mobile) throws Exception {
		Roster roster = connection.getRoster();
		roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		roster.createEntry(mobile + "@" + AccountHelper.DOMAIN, mobile, null);
	}

	/** Sends a body as the other phone's XmppPacketSender would, after its dummy packet. */
	void send(String to, String body) throws Exception {
		for (String b : new String[] { "2x" + "ab".repeat(10), body }) {
			Message m = new Message(to, Message.Type.chat);
			m.setBody(b);
			connection.sendPacket(m);
		}
	}

	/** The next received body that starts with the prefix, waiting while the app's main looper runs. */
	String next(String prefix, int seconds) {
		String[] found = { null };
		Phone.waitFor(() -> {
			for (String b : received) {
				if (b.startsWith(prefix)) {
					received.remove(b);
					found[0] = b;
					return true;
				}
			}
			return false;
		}, seconds);
		return found[0];
	}

	/** A request body as XmppPacketSender builds it: kind 1, command, option, flag, content. */
	static String request(int command, int option, int flag, String content) {
		return "11" + "0000" + String.format("%02d", command) + option + flag + (content == null ? "" : content);
	}

	/** A response body as the parent's XmppPacketSender builds it: kind 2, command, option, result, flag 2, content. */
	static String reply(int command, int option, String result, String content) {
		return "12" + "0000" + String.format("%02d", command) + option + result + "2" + (content == null ? "" : content);
	}
}
