package com.zalralix.account;

import static com.zalralix.account.AccountScreen.dialog;
import static com.zalralix.account.AccountScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.app.LauncherActivity;
import com.zalralix.family.xmpp.XmppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** A new number registers (its code filled in from the SMS), is signed in (XMPP too) and the launcher goes on to the main screen. */
	@Test
	public void registerNewNumber() throws Exception {
		String taken = Phone.newNumber();
		Phone.register(taken, AccountApi.md5("secret1"));
		AccountScreen s = AccountScreen.open();
		s.click(R.id.email_option);
		assertNull(s.next());

		s.type(R.id.phoneEdit, taken);
		s.click(R.id.sendCodeButton);
		assertNull(s.next());
		assertEquals(text(R.string.accounnt_exist), dialog());

		String mobile = Phone.newNumber();
		s.type(R.id.phoneEdit, mobile);
		s.click(R.id.sendCodeButton);
		String code = AccountScreen.code(mobile, null);
		s.type(R.id.codeEdit, "x" + code);
		s.type(R.id.passwordEdit, "secret1");
		s.click(R.id.submitButton);
		assertNull(s.next());
		assertEquals(text(R.string.code_error), dialog());

		s.activity().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {sms("Your verification code is " + code)}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, ((TextView) s.view(R.id.codeEdit)).getText().toString());
		s.click(R.id.submitButton);
		Intent next = s.next();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		AccountInfo account = AccountProvider.getAccount();
		assertEquals(mobile, account.mobile);
		assertTrue(account.zalralixId > 0);
		assertTrue(s.activity().isFinishing());

		Robolectric.buildActivity(LauncherActivity.class, next).setup();
		assertEquals(MainActivity.class.getName(),
				shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Phone.waitFor(() -> XmppManager.getConnectionState() == 4, 30));
	}

	/** A GSM SMS-DELIVER PDU from 10086 carrying the text in the 7-bit alphabet (plain letters and digits). */
	private static byte[] sms(String text) {
		byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x00, 0x62, 0x20, 0x11, 0x01,
				0x00, 0x00, 0x00, (byte) text.length()};
		byte[] pdu = Arrays.copyOf(head, head.length + (text.length() * 7 + 7) / 8);
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7, at = head.length + bit / 8, c = text.charAt(i);
			pdu[at] |= (byte) (c << (bit % 8));
			if (bit % 8 > 1) {
				pdu[at + 1] |= (byte) (c >> (8 - bit % 8));
			}
		}
		return pdu;
	}

	/** The clause link of the register screen opens the clause page. */
	@Test
	public void clausePage() {
		AccountScreen s = AccountScreen.open();
		s.click(R.id.email_option);
		assertNull(s.next());
		s.click(R.id.clauseLink);
		Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
		ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, intent).setup().get();
		assertEquals(text(R.string.clause_title), ((TextView) clause.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://service.vendor.example/app/clause.html",
				shadowOf((WebView) clause.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
