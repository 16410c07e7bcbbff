package com.zalralix.family.assistant.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;

import org.jivesoftware.smack.PacketListener;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The parent's phone (this app, with the vendor FamilyService) managed from its own data-control screen:
 * the request travels through the XMPP server and back to the phone's own command handler.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DataControlerActivityTest {

	private static DataControlerActivity open(String jid) {
		Intent intent = new Intent(Phone.app(), DataControlerActivity.class).putExtra("TARGET_JID", jid);
		DataControlerActivity a = Robolectric.buildActivity(DataControlerActivity.class, intent).setup().get();
		assertTrue(Phone.waitFor(() -> a.progressDialog == null, 15));
		return a;
	}

	private static void enter(DataControlerActivity a, int row, int edit, String value) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(Phone.onScreen(d.findViewById(R.id.alertPositive)));
		((EditText) d.findViewById(edit)).setText(value);
		d.findViewById(R.id.alertPositive).performClick();
	}

	@Test
	public void readChangeAndSetThenUnsupported() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;

		DataControlerActivity a = open(me);
		assertFalse(a.dataSwitch.isChecked());
		assertEquals("1", a.cycleDateText.getText().toString());

		enter(a, R.id.rl_cycle_date, R.id.et_date, "15");
		enter(a, R.id.rl_data_total, R.id.et_total, "500");
		assertTrue(a.dataSwitch.isChecked());
		assertTrue(Phone.onScreen(a.findViewById(R.id.rl_data_total)));
		a.setButton.performClick();
		assertTrue(Phone.waitFor(() -> a.messageDialog != null && a.messageDialog.isShowing(), 15));
		assertEquals(a.getString(R.string.data_control_set_success),
				((TextView) a.messageDialog.findViewById(R.id.alertMessage)).getText().toString());

		DataControlerActivity b = open(me);
		assertTrue(b.dataSwitch.isChecked());
		assertTrue(b.exceddCheckBox.isChecked());
		assertEquals("15", b.cycleDateText.getText().toString());
		assertEquals(500L * 1024 * 1024, b.totalBytes);

		// an empty cycle day sends nothing
		b.cycleDateText.setText("");
		b.setButton.performClick();
		assertNull(b.progressDialog);

		// a parent that doesn't support it
		XMPPTCPConnection peer = Phone.peer();
		String parent = StringUtils.parseBareAddress(peer.getUser());
		peer.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(org.jivesoftware.smack.packet.Packet p) {
				String body = ((Message) p).getBody();
				if (body != null && body.startsWith("21")) {
					Message reply = new Message(p.getFrom(), Message.Type.chat);
					reply.setBody("21" + AccountHelper.encodeKind(2) + "0000" + AccountHelper.encodeCommand(16)
							+ AccountHelper.encodeOption(1) + "0007" + AccountHelper.encodeFlag(3));
					try {
						peer.sendPacket(reply);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}, new MessageTypeFilter(Message.Type.chat));
		Intent intent = new Intent(Phone.app(), DataControlerActivity.class).putExtra("TARGET_JID", parent);
		DataControlerActivity c = Robolectric.buildActivity(DataControlerActivity.class, intent).setup().get();
		assertTrue(Phone.waitFor(() -> c.messageDialog != null && c.messageDialog.isShowing(), 15));
		assertEquals(c.getString(R.string.assist_unsupport, c.targetName, c.getString(R.string.data_control_title)),
				((TextView) c.messageDialog.findViewById(R.id.alertMessage)).getText().toString());
		peer.disconnect();
	}
}
