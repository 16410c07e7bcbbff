package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zalralix.family.Phone;
import com.zalralix.family.xmpp.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/** The parent's phone unlocks, resets and reboots through the vendor FamilyService and answers each. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParentCommandsTest {

	@Test
	public void parentUnlocksResetsAndReboots() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;
		Peer child = new Peer("android_child");

		child.send(me, Peer.request(3, 2, 1, null));
		assertNotNull(child.next("12000003200001", 20));
		assertFalse(host.FamilyService.locked);

		child.send(me, Peer.request(4, 2, 1, null));
		assertNotNull(child.next("12000004200001", 20));
		assertEquals(1, host.FamilyService.resetCount);

		// reboot goes in a new-version packet ("2" prefix)
		child.send(me, "2" + Peer.request(17, 2, 1, null));
		assertNotNull(child.next("12000017200001", 20));
		Phone.waitFor(() -> host.FamilyService.rebootCount == 1, 10);
		assertEquals(1, host.FamilyService.rebootCount);
		child.connection.disconnect();
	}
}
