package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.assistant.contacts.ContactsCandidatesActivityTest;
import com.zalralix.family.xmpp.BuddyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The assistant edits a parent's emergency numbers, the parent played by an XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class EcmEditActivityTest {

	@Test
	public void readsEditsAndSavesTheParentsList() throws Exception {
		Phone.registerHost(Phone.app());
		String me = Phone.signIn();
		Peer parent = new Peer("android_parent");
		parent.answer = body -> body.equals("1100000711") ? Peer.reply(7, 1, "0000", me + ";13800000001;13800000002;")
				: body.startsWith("1100000722") ? Peer.reply(7, 2, "0000", body.substring(10)) : null;
		parent.befriend(me);
		assertTrue(Phone.waitFor(() -> {
			com.zalralix.family.xmpp.Buddy b = BuddyManager.getInstance().getBuddy(parent.jid);
			return b != null && b.online && b.parentClient;
		}, 20));

		// the list shows the parent's numbers under the fixed labels
		EcmEditActivity ecm = Robolectric.buildActivity(EcmEditActivity.class,
				new Intent().putExtra("TARGET_JID", parent.jid)).setup().get();
		assertTrue(Phone.waitFor(() -> ecm.adapter.getCount() == 5, 20));
		assertEquals("[primary, " + me + ", secondary, 13800000001, 13800000002]", ecm.numbers.toString());
		ListView list = ecm.getListView();
		assertEquals("13800000001", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.phoneNumber)).getText().toString().replace("-", ""));

		// add one, edit one, delete one
		add(ecm, list, "13800000003");
		list.performItemClick(null, 3, 3);
		type("13800000009");
		ecm.adapter.getView(4, null, list).findViewById(R.id.deleteIcon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertEquals("[primary, " + me + ", secondary, 13800000009, 13800000003]", ecm.numbers.toString());

		// pick one from the phone's contacts
		ContactsCandidatesActivityTest.addContact("Alice", "13800000004");
		ecm.adapter.getView(2, null, list).findViewById(R.id.tv_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ecm).getNextStartedActivityForResult();
		EcmPickActivity picker = Robolectric.buildActivity(EcmPickActivity.class, pick.intent).setup().get();
		Phone.idle(200);
		picker.listView.performItemClick(picker.listView.getChildAt(0), 0, 0);
		shadowOf(ecm).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// up to five numbers; a sixth is refused
		add(ecm, list, "13800000005");
		Dialog last = ShadowDialog.getLatestDialog();
		ecm.adapter.getView(2, null, list).findViewById(R.id.tv_add).performClick();
		assertEquals(ecm.getString(R.string.ecm_exceed_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(last, ShadowDialog.getLatestDialog());

		// save sends the new list; the parent's success reply is shown
		ecm.findViewById(R.id.contacts_send).performClick();
		String list5 = me + ";13800000009;13800000003;13800000004;13800000005;";
		assertEquals("1100000722" + list5, parent.next("1100000722", 20));
		assertTrue(Phone.waitFor(() -> ecm.getString(R.string.ecm_edit_msg_success).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMessage)).getText().toString()), 20));
		parent.connection.disconnect();
	}

	static void add(EcmEditActivity ecm, ListView list, String number) {
		ecm.adapter.getView(2, null, list).findViewById(R.id.tv_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertNegative).performClick();
		type(number);
	}

	static void type(String number) {
		Phone.idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_number)).setText(number);
		dialog.findViewById(R.id.alertPositive).performClick();
		Phone.idle(100);
	}
}
