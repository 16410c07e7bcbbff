package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.provider.AssistRecordsContract;
import com.zalralix.family.settings.SettingActivity;
import com.zalralix.family.xmpp.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The parent's assistance switches decide what is served; the records screen lists what was served. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParentAssistSettingsTest {

	@Test
	public void switchesGateCommandsAndRecordsListThem() throws Exception {
		ShadowBuild.setBrand("Zalralix");
		Phone.registerHost(Phone.app());
		String me = Phone.signIn() + "@" + AccountHelper.DOMAIN;
		Peer child = new Peer("android_child");

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.assist_setting_item).performClick();
		AssistSettingActivity privacy = (AssistSettingActivity) Phone.next();
		// turning assistance off asks first
		privacy.findViewById(R.id.disable_assist_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertFalse(AppPreferences.isPublicAssist());
		assertTrue(privacy.assistCheckBox.isChecked());
		child.send(me, Peer.request(8, 5, 1, null));
		String refused = child.next("120000132000A", 20);
		assertNotNull(child.received.toString(), refused);

		privacy.findViewById(R.id.disable_assist_item).performClick();
		assertTrue(AppPreferences.isPublicAssist());
		privacy.findViewById(R.id.disable_location_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertFalse(AppPreferences.isPublicLocation());
		child.send(me, Peer.request(1, 1, 1, null));
		assertNotNull(child.next("120000011000A", 20));
		child.send(me, Peer.request(3, 2, 1, null));
		assertNotNull(child.next("12000003200001", 20));

		settings.findViewById(R.id.assist_record_item).performClick();
		AssistRecordsActivity records = (AssistRecordsActivity) Phone.next();
		ListView list = records.listView;
		Phone.idle(500);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(records.getString(R.string.unlock_opt), ((TextView) row.findViewById(R.id.event)).getText().toString());
		assertEquals(records.getString(R.string.today), ((TextView) row.findViewById(R.id.date)).getText().toString());
		try (Cursor c = AssistRecordsContract.getAllRecords()) {
			while (c.moveToNext()) {
				assertEquals(1, c.getInt(5));
			}
		}

		// long-press a record, then Delete in the menu
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		clickText(shadowOf(Phone.app()).getLatestPopupWindow().getContentView(), records.getString(R.string.menu_delete));
		Phone.idle(500);
		try (Cursor c = AssistRecordsContract.getAllRecords()) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(1, c.getInt(2)); // the location request is left
		}
		child.connection.disconnect();
	}

	static boolean clickText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().replace("\n", "").equals(text)) {
			return v.performClick();
		}
		if (v instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> a = (android.widget.AdapterView<?>) v;
			for (int i = 0; i < a.getAdapter().getCount(); i++) {
				if (clickText(a.getAdapter().getView(i, null, a), text)) {
					return true;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
