package com.zalralix.family.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.app.LauncherActivity;
import com.zalralix.family.assistant.provider.UpgradeAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeLaunchTest {

	/**
	 * Launch runs the silent check, which records this app's new version and opens app management; on the next launch
	 * the recorded minimum forces the upgrade: app management opens and leaving it asks to quit the app.
	 */
	@Test
	public void launchCheckAndForcedUpgrade() {
		Application app = Phone.app();
		Phone.registerHost(app);
		launch();
		assertNotNull(opens(app, AppManageActivity.class));
		assertEquals(300, UpgradeAppProvider.queryByPkgName(app.getPackageName()).verCode);

		launch();
		assertNotNull(opens(app, AppManageActivity.class));
		assertTrue(FamilyApplication.forceUpgrade);
		Activity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
		manage.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.force_upg_exit_msg),
				((TextView) exit.findViewById(R.id.alertMessage)).getText().toString());
		exit.findViewById(R.id.alertPositive).performClick();
		Phone.idle(200);
		assertTrue(manage.isFinishing());
	}

	/** With this app up to date, launch offers the remote-desktop app's one new version on its own; ignore records it for a week. */
	@Test
	public void oneNewVersionOfferedAndIgnored() throws Exception {
		Application app = Phone.app();
		Phone.registerHost(app);
		UpgradeCheckTest.installed(app, app.getPackageName(), 300);
		launch();
		Intent offer = opens(app, UpgradeDialogActivity.class);
		assertNotNull(offer);
		Robolectric.buildActivity(UpgradeDialogActivity.class, offer).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.version_label, "1.2.0"),
				((TextView) dialog.findViewById(R.id.ver_label)).getText().toString());
		dialog.findViewById(R.id.alertNegative).performClick();
		Phone.idle(200);
		assertTrue(UpgradeAppProvider.queryByPkgName("com.zalralix.rdp").igonreEndTime > System.currentTimeMillis());
	}

	/** Starts the app from the launcher; the launcher screen routes on, finishes and is destroyed. */
	private static void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
		assertTrue(Phone.waitFor(() -> launcher.get().isFinishing(), 10));
		launcher.pause().stop().destroy();
	}

	private static Intent opens(Application app, Class<? extends Activity> screen) {
		Intent[] found = { null };
		Phone.waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 30);
		return found[0];
	}
}
