package com.zalralix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.app.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** AccountRootActivity as the launcher opens it, driven by the user's hands. */
final class AccountScreen {

	ActivityController<AccountRootActivity> controller;

	/** Starts the app past its guide and splash, and opens the account screen the launcher routes to. */
	static AccountScreen open() {
		Phone.registerHost(Phone.app());
		AppPreferences.setAppGuideShown();
		FamilyApplication.splashShown = true;
		Robolectric.buildActivity(LauncherActivity.class).setup();
		Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(AccountRootActivity.class.getName(), intent.getComponent().getClassName());
		AccountScreen screen = new AccountScreen();
		screen.controller = Robolectric.buildActivity(AccountRootActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	AccountRootActivity activity() {
		return controller.get();
	}

	View view(int id) {
		View view = activity().findViewById(id);
		assertTrue("no view " + Phone.app().getResources().getResourceEntryName(id), view != null);
		return view;
	}

	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	void click(int id) {
		assertTrue(view(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the screen's next step. The activity relaunches itself (singleTop) to change step or show an error:
	 * such a relaunch is delivered to onNewIntent as the system does, and null returned; any other screen's intent is returned.
	 */
	Intent next() {
		assertTrue("no reply", Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null, 20));
		Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
		if (!AccountRootActivity.class.getName().equals(intent.getComponent().getClassName())) {
			return intent;
		}
		controller.newIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return null;
	}

	/** The message of the error dialog now showing; the dialog is then confirmed. */
	static String dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString();
		dialog.findViewById(R.id.alertPositive).performClick();
		return text;
	}

	/** The verification code the server sends to the user next (after {@code before}). */
	static String code(String user, String before) {
		String[] code = new String[1];
		assertTrue("no code sent", Phone.waitFor(() -> {
			code[0] = Phone.sentCode(user);
			return code[0] != null && !code[0].equals(before);
		}, 20));
		return code[0];
	}

	static String text(int id) {
		return Phone.app().getString(id);
	}
}
