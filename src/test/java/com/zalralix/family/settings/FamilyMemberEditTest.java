package com.zalralix.family.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.provider.FamilyContract;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberEditTest {

	private FamilyMemberManageActivity manage;

	/** Opens the row's buttons and clicks one of them. */
	private void clickRowButton(int id) {
		ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.commmon_emc_list);
		list.expandGroup(0);
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(id).performClick();
	}

	/** The name the member list shows for this member, or null when it has no row. */
	private String rowText(String jid) {
		String number = AccountHelper.getNumberFromUserId(jid);
		ExpandableListAdapter adapter = ((ExpandableListView) manage.findViewById(R.id.commmon_emc_list)).getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View row = adapter.getGroupView(i, false, null, null);
			TextView name = (TextView) row.findViewById(R.id.emc_name_number);
			if (number.equals(name.getText().toString())
					|| number.equals(((TextView) row.findViewById(R.id.tv_number)).getText().toString())) {
				return name.getText().toString();
			}
		}
		return null;
	}

	private static Cursor familyRow(String jid) {
		return Phone.app().getContentResolver().query(FamilyContract.familiesUri, null, "account=?", new String[] { jid }, null);
	}

	@Test
	public void markNameAndAvatarRemoveAndResend() throws Exception {
		Phone.registerHost(Phone.app());
		String me = AccountHelper.normalizeAccount(Phone.signIn());
		XMPPTCPConnection peer = Phone.peer();
		FamilyMemberAddTest.acceptInvites(peer);
		String peerJid = StringUtils.parseBareAddress(peer.getUser());
		XmppManager.addBuddy(peerJid);
		assertTrue(Phone.waitFor(() -> FamilyMemberAddTest.family(peer, me), 15));
		manage = Robolectric.buildActivity(FamilyMemberManageActivity.class).setup().get();
		assertTrue(Phone.waitFor(() -> FamilyMemberAddTest.online(manage, AccountHelper.getNumberFromUserId(peerJid)), 15));

		// mark name
		clickRowButton(R.id.contact_manage_list_child_edit);
		FamilyMemberEditActivity edit = (FamilyMemberEditActivity) Phone.next();
		((EditText) edit.findViewById(R.id.et_mark_name)).setText("Grandma");
		edit.findViewById(R.id.btn_save).performClick();
		assertTrue(Phone.waitFor(edit::isFinishing, 10));
		assertEquals(edit.getString(R.string.mark_name_succ), ShadowToast.getTextOfLatestToast());
		assertEquals("Grandma", rowText(peerJid));
		try (Cursor c = familyRow(peerJid)) {
			assertTrue(c.moveToFirst());
			assertEquals("Grandma", c.getString(c.getColumnIndexOrThrow("contact_name")));
		}

		// mark avatar, picked from the gallery
		File png = new File(Phone.app().getCacheDir(), "mark.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		clickRowButton(R.id.contact_manage_list_child_edit);
		edit = (FamilyMemberEditActivity) Phone.next();
		edit.findViewById(R.id.iv_avatar).performClick();
		Intent pick = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		String avatarDone = edit.getString(R.string.mark_avatar_succ);
		assertTrue(Phone.waitFor(() -> avatarDone.equals(ShadowToast.getTextOfLatestToast()), 10));
		assertNotNull(BuddyManager.getInstance().getBuddy(peerJid).customAvatar);
		try (Cursor c = familyRow(peerJid)) {
			assertTrue(c.moveToFirst());
			assertTrue(c.getBlob(c.getColumnIndexOrThrow("contact_photo")).length > 0);
		}
		edit.finish();

		// remove: both rosters drop it
		clickRowButton(R.id.contact_manage_list_child_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertTrue(Phone.waitFor(() -> peer.getRoster().getEntry(me) == null
				|| peer.getRoster().getEntry(me).getType() == RosterPacket.ItemType.none, 15));
		assertTrue(Phone.waitFor(() -> rowText(peerJid) == null, 15));
		peer.disconnect();

		// resend an invite the other phone turned down
		XMPPTCPConnection other = Phone.peer();
		AtomicInteger invites = new AtomicInteger();
		other.addPacketListener(packet -> {
			if (((Presence) packet).getType() == Presence.Type.subscribe) {
				invites.incrementAndGet();
				Presence no = new Presence(Presence.Type.unsubscribed);
				no.setTo(StringUtils.parseBareAddress(packet.getFrom()));
				other.sendPacket(no);
			}
		}, new PacketTypeFilter(Presence.class));
		String otherJid = StringUtils.parseBareAddress(other.getUser());
		XmppManager.addBuddy(otherJid);
		assertTrue(Phone.waitFor(() -> invites.get() == 1 && rowText(otherJid) != null, 15));
		clickRowButton(R.id.contact_manage_list_child_resubscribe);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertTrue(Phone.waitFor(() -> invites.get() == 2, 15));
		other.disconnect();
	}
}
