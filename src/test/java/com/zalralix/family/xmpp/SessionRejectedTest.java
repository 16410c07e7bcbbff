package com.zalralix.family.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.Phone;
import com.zalralix.family.app.LauncherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionRejectedTest {

	/** A ticket the XMPP server refuses ends in state 6 and sends the user back to sign in. */
	@Test
	public void rejectedTicketAsksToSignInAgain() throws Exception {
		Phone.registerHost(Phone.app());
		String mobile = Phone.newNumber();
		JSONObject body = Phone.register(mobile, "pw");
		AccountInfo info = new AccountInfo();
		info.mobile = mobile;
		info.ticket = body.getString("ticket") + "x";
		info.zalralixId = body.getInt("caredearid");
		info.sessionId = "phone";
		AccountProvider.saveAccount(info);
		FamilyApplication.getInstance().onLaunch();

		assertTrue(Phone.waitFor(() -> XmppManager.getConnectionState() == 6, 30));
		Intent[] next = new Intent[1];
		assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(Phone.app()).getNextStartedActivity()) != null, 5));
		assertEquals(LauncherActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(Phone.waitFor(() -> !XmppManager.getConnection().isConnected(), 5));
	}
}
