package com.zalralix.family.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	/** The service account that reads the feedback, signed in as a plain XMPP client. */
	private static XMPPTCPConnection serviceAccount() throws Exception {
		ProcessBuilder register = new ProcessBuilder("prosodyctl", "--config",
				new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath(), "register", "service", AccountHelper.DOMAIN, "service");
		register.environment().put("STUBS_RUN", System.getProperty("stubs.run"));
		assertEquals(0, register.inheritIO().start().waitFor());
		ConnectionConfiguration config = new ConnectionConfiguration("talk2.messaging.example", 5222, AccountHelper.DOMAIN);
		XMPPTCPConnection c = new XMPPTCPConnection(config);
		c.connect();
		c.login("service", "service", "desk");
		return c;
	}

	@Test
	public void sendFeedback() throws Exception {
		Phone.registerHost(Phone.app());
		String me = AccountHelper.normalizeAccount(Phone.signIn());
		XMPPTCPConnection service = serviceAccount();
		List<Message> received = new CopyOnWriteArrayList<>();
		service.addPacketListener(packet -> received.add((Message) packet), new MessageTypeFilter(Message.Type.chat));

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText input = (EditText) feedback.findViewById(R.id.et_input);
		input.setText("   ");
		feedback.findViewById(R.id.trightText).performClick();
		Phone.idle(2000);
		assertFalse(feedback.isFinishing());
		assertTrue(received.isEmpty());

		input.setText("Photos open slowly");
		feedback.findViewById(R.id.trightText).performClick();
		assertTrue(feedback.isFinishing());
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.waitFor(() -> !received.isEmpty(), 15));
		assertTrue(received.get(0).getFrom().startsWith(me + "/"));
		assertTrue(received.get(0).getBody().endsWith("Content: \nPhotos open slowly"));

		// plus and percent signs are sent as typed
		feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_input)).setText("Zoom + rotate is 100% slow");
		feedback.findViewById(R.id.trightText).performClick();
		assertTrue(Phone.waitFor(() -> received.size() > 1, 15));
		assertTrue(received.get(1).getBody().endsWith("Content: \nZoom + rotate is 100% slow"));
		service.disconnect();
	}
}
