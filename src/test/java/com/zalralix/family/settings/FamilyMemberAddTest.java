package com.zalralix.family.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberAddTest {

	/** The other phone answers each invite with subscribed and invites back, as the app does; returns the invites. */
	static List<String> acceptInvites(XMPPTCPConnection peer) {
		List<String> invites = new CopyOnWriteArrayList<>();
		peer.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		peer.addPacketListener(packet -> {
			if (((Presence) packet).getType() == Presence.Type.subscribe) {
				String from = StringUtils.parseBareAddress(packet.getFrom());
				invites.add(from);
				for (Presence.Type type : new Presence.Type[] { Presence.Type.subscribed, Presence.Type.subscribe }) {
					Presence answer = new Presence(type);
					answer.setTo(from);
					peer.sendPacket(answer);
				}
			}
		}, new PacketTypeFilter(Presence.class));
		return invites;
	}

	/** Both rosters hold the other with subscription both and each sees the other available. */
	static boolean family(XMPPTCPConnection peer, String me) {
		RosterEntry entry = peer.getRoster().getEntry(me);
		return entry != null && entry.getType() == RosterPacket.ItemType.both
				&& peer.getRoster().getPresence(me).isAvailable();
	}

	/** The member list's only row shows the number in the online colour. */
	static boolean online(FamilyMemberManageActivity manage, String number) {
		ExpandableListAdapter adapter = ((ExpandableListView) manage.findViewById(R.id.commmon_emc_list)).getExpandableListAdapter();
		if (adapter.getGroupCount() != 1) {
			return false;
		}
		TextView name = (TextView) adapter.getGroupView(0, false, null, null).findViewById(R.id.emc_name_number);
		return number.equals(name.getText().toString())
				&& name.getCurrentTextColor() == manage.getResources().getColor(R.color.s_setting_item_text_color);
	}

	static String number(XMPPTCPConnection peer) {
		return StringUtils.parseName(peer.getUser());
	}

	@Test
	public void addMemberByNumber() throws Exception {
		Phone.registerHost(Phone.app());
		String me = AccountHelper.normalizeAccount(Phone.signIn());
		XMPPTCPConnection peer = Phone.peer();
		List<String> invites = acceptInvites(peer);

		FamilyMemberManageActivity manage = Robolectric.buildActivity(FamilyMemberManageActivity.class).setup().get();
		manage.findViewById(R.id.trightImage).performClick();
		FamilyMemberAddActivity add = (FamilyMemberAddActivity) Phone.next();
		((EditText) add.findViewById(R.id.et_number)).setText(number(peer));
		add.findViewById(R.id.btn_add).performClick();
		assertTrue(add.isFinishing());

		assertTrue(Phone.waitFor(() -> invites.contains(me), 15));
		assertTrue(Phone.waitFor(() -> family(peer, me), 15));
		assertTrue(Phone.waitFor(() -> online(manage, number(peer)), 15));
		// the member's invite back is notified by name
		NotificationManager nm = Phone.app().getSystemService(NotificationManager.class);
		String text = String.valueOf(shadowOf(nm).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue(text, text.contains(number(peer)) && text.length() > number(peer).length());
		peer.disconnect();
	}
}
