package com.zalralix.family;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalralix.family.app.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * Starts the app on a Robolectric phone as its launcher does and prints the screen it lands on.
 * Run: mvn test -Dtest=StartApp -Drole=assistant|parent (see README).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

	@Test
	public void start() throws Exception {
		String role = System.getProperty("role", "assistant");
		if ("parent".equals(role)) {
			ShadowBuild.setBrand("Zalralix");
		}
		Application app = Phone.app();
		Phone.registerHost(app);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, LauncherActivity.class.getName());
		Activity screen = Phone.follow(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get());
		System.out.println("[" + role + "] " + Phone.screen(screen));
	}
}
