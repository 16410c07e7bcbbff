package com.zalralix.family.upgrade;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppManageActivityTest {

	/** My profile → app management lists this app and the remote-desktop app with installed version and status. */
	@Test
	public void listsInstalledApps() {
		Phone.registerHost(Phone.app());
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.targetTabExtra, 2)).setup().get();
		main.findViewById(R.id.rl_app_manage).performClick();
		Activity manage = Phone.next();
		assertTrue(manage instanceof AppManageActivity);
		String app = manage.getString(R.string.app_name);
		String rdp = manage.getString(R.string.shortcut_remote_desk);
		assertTrue(Phone.waitFor(() -> Phone.screen(manage).contains(rdp), 10));
		String version = "\n  " + manage.getString(R.string.cur_version_label, "1.0");
		String screen = Phone.screen(manage);
		assertTrue(screen, screen.contains(app + version) && screen.contains(rdp + version));
	}
}
