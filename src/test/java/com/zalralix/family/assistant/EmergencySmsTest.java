package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;

import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The assistant reaches a parent by SMS: the wake-up of an offline parent and the emergency mode commands. */
@RunWith(RobolectricTestRunner.class)
public class EmergencySmsTest {

	@Test
	public void wakeUpAndEmergencyCommandsGoBySms() throws Exception {
		Phone.registerHost(Phone.app());
		String me = Phone.signIn();
		Peer parent = new Peer("android_parent");
		parent.befriend(me);
		assertTrue(Phone.waitFor(() -> online(parent.jid), 20));
		parent.connection.disconnect();
		assertTrue(Phone.waitFor(() -> !online(parent.jid), 20));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		// the panel of an offline parent offers the SMS wake-up
		Intent panelIntent = new Intent(Phone.app(), AssistBasicOptsActivity.class).putExtra("TARGET_JID", parent.jid);
		Activity panel = Robolectric.buildActivity(AssistBasicOptsActivity.class, panelIntent).setup().get();
		View wake = panel.findViewById(R.id.assistActIcon);
		assertEquals(View.VISIBLE, wake.getVisibility());
		wake.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertEquals(StringUtils.parseName(parent.jid), sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("From:" + me + ",Command:*#JH#", sms.getLastSentTextMessageParams().getText());
		sms.clearLastSentTextMessageParams();

		// emergency mode, from the "me" tab: an ill-formed number leaves the commands off
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Phone.app(), MainActivity.class).putExtra(MainActivity.targetTabExtra, 2)).setup().get();
		main.findViewById(R.id.rl_emc_mode).performClick();
		EmergencyModeActivity emergency = (EmergencyModeActivity) Phone.next();
		EditText number = emergency.findViewById(R.id.phoneNumEdit);
		number.setText("12345");
		assertFalse(emergency.findViewById(R.id.unlockItem).isEnabled());
		number.setText("13912345678");
		assertTrue(emergency.findViewById(R.id.unlockItem).isEnabled());
		emergency.findViewById(R.id.locItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertEquals("13912345678", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("From:" + me + ",Command:*#DW#", sms.getLastSentTextMessageParams().getText());
		sms.clearLastSentTextMessageParams();
		emergency.findViewById(R.id.unlockItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertNegative).performClick();
		assertNull(sms.getLastSentTextMessageParams());
	}

	static boolean online(String jid) {
		Buddy b = BuddyManager.getInstance().getBuddy(jid);
		return b != null && b.online;
	}
}
