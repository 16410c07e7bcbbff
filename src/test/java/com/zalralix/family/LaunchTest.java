package com.zalralix.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralix.account.AccountRootActivity;
import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.app.LauncherActivity;
import com.zalralix.family.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(Phone.app(), LauncherActivity.class.getName());
		return Phone.follow(Robolectric.buildActivity(LauncherActivity.class, intent).setup().get());
	}

	/** First launch shows the 3-page guide; its start button leads to the account screen; the next launch skips the guide. */
	@Test
	public void firstLaunchGuideThenAccountScreen() {
		Phone.registerHost(Phone.app());
		Activity guide = launch();
		assertTrue(guide instanceof GuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View start = guide.findViewById(R.id.btn_start);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) guide.findViewById(R.id.ll_point)).getChildCount());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_skip).getVisibility());
		assertEquals(View.GONE, start.getVisibility());

		pager.setCurrentItem(2);
		Phone.idle(300);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(Phone.follow(guide) instanceof AccountRootActivity);

		assertTrue(launch() instanceof AccountRootActivity);
	}

	/** On the parent's phone, skip on the first page of its own guide ends the guide too. */
	@Test
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void skipEndsGuide() {
		ShadowBuild.setBrand("Zalralix");
		Activity guide = launch();
		assertTrue(FamilyApplication.isZalralixBrand);
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.tv_skip).performClick();
		assertTrue(Phone.follow(guide) instanceof AccountRootActivity);
	}

	/** A signed-in account with no mobile number is sent to bind one. */
	@Test
	public void accountWithoutMobileIsAskedToBindOne() {
		AppPreferences.setAppGuideShown();
		AccountInfo info = new AccountInfo();
		info.ticket = "ticket";
		info.email = "someone@example.com";
		AccountProvider.saveAccount(info);
		Activity screen = launch();
		assertTrue(screen instanceof AccountRootActivity);
		assertTrue(screen.getIntent().getBooleanExtra("bindmobile", false));
		assertEquals(screen.getString(R.string.need_bind_mobile), ShadowToast.getTextOfLatestToast());
	}

	/** On a high-density screen the main screen's tab titles keep the size the layout gives them (12sp). */
	@Test
	@Config(qualifiers = "xhdpi")
	public void tabTitlesKeepTheirSize() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(24f, ((TextView) main.findViewById(R.id.firstTab)).getTextSize(), 0.5f);
	}
}
