package com.zalralix.family.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.settings.FamilyMemberManageActivity;
import com.zalralix.family.settings.SettingActivity;
import com.zalralix.family.xmpp.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SHomeActivityTest {

	private static Intent started() {
		return shadowOf(Phone.app()).getNextStartedActivity();
	}

	@Test
	public void homeShowsStateLocationBadgeAndOpensItsEntries() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;
		CommunicationRecords.addDownloadPhotoRecord("13900000002@" + AccountHelper.DOMAIN, me, "a.jpg",
				"http://service.example/a.jpg", 1, false, System.currentTimeMillis());

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setClassName(Phone.app(), SHomeActivity.class.getName());
		SHomeActivity screen = Robolectric.buildActivity(SHomeActivity.class, home).setup().get();

		assertEquals(View.GONE, screen.findViewById(R.id.myNetworkStatus).getVisibility());
		TextView location = screen.findViewById(R.id.location_detail);
		assertTrue(Phone.waitFor(() -> location.getText().toString().contains("海淀"), 10));
		TextView photos = screen.findViewById(R.id.share_picture_action_name);
		assertTrue(Phone.waitFor(() -> photos.getText().toString().endsWith("(1)"), 10));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.share_unread_layout).getVisibility());

		while (started() != null) {
		}
		screen.findViewById(R.id.families).performClick();
		assertEquals(FamilyMemberManageActivity.class.getName(), started().getComponent().getClassName());
		screen.findViewById(R.id.contacts).performClick();
		Intent contacts = started();
		assertEquals(Intent.ACTION_VIEW, contacts.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
		screen.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
	}
}
