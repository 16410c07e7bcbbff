package com.zalralix.account;

import static com.zalralix.account.AccountScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.app.LauncherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

	/** An account registered by e-mail, so it has a ticket but no mobile number, saved on this phone. */
	private static AccountInfo mailAccount() throws Exception {
		String email = "u" + Phone.newNumber() + "@mail.example";
		Phone.uc("userRegister", "{\"regtype\":\"2\",\"user\":\"" + email + "\",\"source\":\"8\",\"password\":\"\"}");
		JSONObject r = Phone.uc("userRegister2", "{\"regtype\":\"2\",\"actcode\":\"" + Phone.sentCode(email)
				+ "\",\"user\":\"" + email + "\",\"password\":\"p\",\"sessionid\":\"s\"}");
		JSONObject body = new JSONObject(r.getString("body"));
		AccountInfo info = new AccountInfo();
		info.email = email;
		info.ticket = body.getString("ticket");
		info.zalralixId = body.getInt("caredearid");
		info.sessionId = "s";
		AccountProvider.saveAccount(info);
		return info;
	}

	/** The launcher sends an account without a mobile number to bind one; once bound the app goes on. */
	@Test
	public void bindMobile() throws Exception {
		AccountInfo info = mailAccount();
		AccountScreen s = AccountScreen.open();
		assertEquals(text(R.string.need_bind_mobile), ShadowToast.getTextOfLatestToast());
		String mobile = Phone.newNumber();
		s.type(R.id.account_input, mobile);
		s.click(R.id.send_code_button);
		s.type(R.id.code_input, AccountScreen.code(mobile, null));
		s.click(R.id.submit_button);
		Intent next = s.next();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		AccountInfo bound = AccountProvider.getAccount();
		assertEquals(mobile, bound.mobile);
		assertEquals(info.ticket, bound.ticket);
		assertEquals(info.email, bound.email);

		Robolectric.buildActivity(LauncherActivity.class, next).setup();
		assertEquals(MainActivity.class.getName(),
				shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Signing out from the bind screen forgets the account and shows the sign-in screen. */
	@Test
	public void signOut() throws Exception {
		mailAccount();
		AccountScreen s = AccountScreen.open();
		s.click(R.id.logout_button);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.alertPositive).performClick();
		assertNull(AccountProvider.getAccount());
		assertNull(s.next());
		s.view(R.id.login_button);
	}
}
