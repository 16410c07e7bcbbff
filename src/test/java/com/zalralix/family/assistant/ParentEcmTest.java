package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.provider.Settings;

import com.zalralix.family.Phone;
import com.zalralix.family.xmpp.AccountHelper;

import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/** The parent's emergency contacts: the first contact reads and replaces the list; others and long lists are refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParentEcmTest {

	@Test
	public void firstContactReadsAndSavesTheList() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;
		Peer child = new Peer("android_child");
		Peer stranger = new Peer("android_child");
		String number = StringUtils.parseName(child.jid);
		ContentResolver settings = Phone.app().getContentResolver();
		Settings.System.putString(settings, "all_emergency_contact", number + ";13800000001;");

		child.send(me, Peer.request(7, 1, 1, null));
		assertEquals(number + ";13800000001;", child.next("12000007100002", 20).substring(14));
		stranger.send(me, Peer.request(7, 1, 1, null));
		assertEquals("12000007100022", stranger.next("1200000710002", 20));

		String list = number + ";13800000002;13800000003;";
		child.send(me, Peer.request(7, 2, 2, list));
		assertEquals(list, child.next("12000007200002", 20).substring(14));
		assertEquals(list, Settings.System.getString(settings, "all_emergency_contact"));

		child.send(me, Peer.request(7, 2, 2, number + ";1;2;3;4;5;"));
		assertNull(child.next("120000072", 5));
		assertEquals(list, Settings.System.getString(settings, "all_emergency_contact"));
		child.connection.disconnect();
		stranger.connection.disconnect();
	}
}
