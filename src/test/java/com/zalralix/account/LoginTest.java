package com.zalralix.account;

import static com.zalralix.account.AccountScreen.dialog;
import static com.zalralix.account.AccountScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.app.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Sign in with number and password; the failures the user can meet. */
	@Test
	public void signIn() throws Exception {
		String mobile = Phone.newNumber();
		Phone.register(mobile, AccountApi.md5("secret1"));
		AccountScreen s = AccountScreen.open();
		s.click(R.id.phone_option);
		assertNull(s.next());

		String illFormed = "2" + mobile;
		s.type(R.id.login_account_input, illFormed);
		s.type(R.id.password_input, "secret1");
		s.click(R.id.login_button);
		assertEquals(text(R.string.update_wrong_account), ShadowToast.getTextOfLatestToast());
		Phone.idle(1000);
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
		assertFalse(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.run"), "account.log")))
				.contains(illFormed));

		s.type(R.id.login_account_input, Phone.newNumber());
		s.click(R.id.login_button);
		assertNull(s.next());
		assertEquals(text(R.string.ticket_error), dialog());

		s.type(R.id.login_account_input, mobile);
		s.type(R.id.password_input, "secret2");
		s.click(R.id.login_button);
		assertNull(s.next());
		assertEquals(text(R.string.ticket_error), dialog());

		s.type(R.id.password_input, "secret1");
		s.click(R.id.login_button);
		Intent next = s.next();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, AccountProvider.getAccount().mobile);
	}

	/** A password whose MD5 begins with a zero signs in to an account holding its standard 32-digit hash. */
	@Test
	public void signInWithLeadingZeroHash() throws Exception {
		String mobile = Phone.newNumber();
		Phone.register(mobile, "0674c1c09d2f8de4bab7cd4fcb3640cb"); // MD5 of "secret11"
		AccountScreen s = AccountScreen.open();
		s.click(R.id.phone_option);
		assertNull(s.next());
		s.type(R.id.login_account_input, mobile);
		s.type(R.id.password_input, "secret11");
		s.click(R.id.login_button);
		assertEquals(LauncherActivity.class.getName(), s.next().getComponent().getClassName());
	}

	/** A forgotten password is replaced through a verification code, and the new one signs in. */
	@Test
	public void forgottenPassword() throws Exception {
		String mobile = Phone.newNumber();
		Phone.register(mobile, AccountApi.md5("secret1"));
		String registerCode = Phone.sentCode(mobile);
		AccountScreen s = AccountScreen.open();
		s.click(R.id.phone_option);
		assertNull(s.next());
		s.click(R.id.forgot_button);
		assertNull(s.next());

		s.type(R.id.account_input, mobile);
		s.click(R.id.send_code_button);
		s.type(R.id.code_input, AccountScreen.code(mobile, registerCode));
		s.click(R.id.next_button);
		assertNull(s.next());

		s.type(R.id.passwordEdit, "secret2");
		s.type(R.id.confirmPasswordEdit, "secret3");
		s.click(R.id.confirmButton);
		assertEquals(text(R.string.passwordMismatch), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) s.view(R.id.passwordEdit)).getText().toString());

		s.type(R.id.passwordEdit, "secret2");
		s.type(R.id.confirmPasswordEdit, "secret2");
		s.click(R.id.confirmButton);
		assertNull(s.next());
		assertEquals(text(R.string.update_success), ShadowToast.getTextOfLatestToast());

		s.type(R.id.login_account_input, mobile);
		s.type(R.id.password_input, "secret2");
		s.click(R.id.login_button);
		assertEquals(LauncherActivity.class.getName(), s.next().getComponent().getClassName());
		assertEquals(mobile, AccountProvider.getAccount().mobile);
	}
}
