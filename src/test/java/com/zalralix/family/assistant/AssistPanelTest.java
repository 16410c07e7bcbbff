package com.zalralix.family.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.BuddyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The assistant's panel for a parent played by an XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class AssistPanelTest {

	static final String STATUS = "1/0/80/1/1/0/1/0/60/40/50/70/30";

	@Test
	public void panelShowsParentStatusAndClosesWhenForbidden() throws Exception {
		Phone.registerHost(Phone.app());
		String me = Phone.signIn();
		Peer parent = new Peer("android_parent");
		boolean[] open = { true };
		parent.answer = body -> {
			if (body.startsWith("1100000611")) {
				return Peer.reply(6, 1, open[0] ? "0000" : "000A", open[0] ? STATUS : null);
			}
			if (body.startsWith("1100001122") || body.startsWith("1100000321")) {
				return Peer.reply(Integer.parseInt(body.substring(6, 8)), 2, "0000", body.startsWith("11000011") ? STATUS : null);
			}
			if (body.startsWith("1100000111")) {
				return Peer.reply(1, 1, "0000", "39.9/116.4/China/Beijing/Beijing/Dongcheng");
			}
			return null;
		};
		parent.befriend(me);
		assertTrue(Phone.waitFor(() -> {
			com.zalralix.family.xmpp.Buddy b = BuddyManager.getInstance().getBuddy(parent.jid);
			return b != null && b.online && b.parentClient;
		}, 20));

		// the first tab picks the online parent, asks its status and location and shows them
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView label = main.findViewById(R.id.assistStatusLabel);
		TextView location = main.findViewById(R.id.assistLocationText);
		assertTrue(Phone.waitFor(() -> main.getString(R.string.remote_assist_got).contentEquals(label.getText())
				&& location.getText().toString().contains("Dongcheng"), 20));
		// the parent stops sharing its location: the last address goes
		parent.send(me + "@" + AccountHelper.DOMAIN, Peer.reply(1, 1, "000A", null));
		assertTrue(Phone.waitFor(() -> location.getText().length() == 0, 20));

		// the entry opens the panel; a refresh shows the parent's switches
		main.findViewById(R.id.assistBasicOptsEntry).performClick();
		AssistBasicOptsActivity panel = (AssistBasicOptsActivity) Phone.next();
		parent.received.clear();
		panel.findViewById(R.id.assistStatusLayout).performClick();
		TextView panelLabel = panel.findViewById(R.id.assistStatusLabel);
		assertTrue(Phone.waitFor(() -> panel.getString(R.string.remote_assist_got).contentEquals(panelLabel.getText()), 20));
		assertTrue(parent.received.contains("1100000611"));
		assertEquals("80", panel.buddy.settings.batt);
		assertEquals("70", panel.buddy.settings.soundMediaNum);
		assertEquals(R.drawable.assist_wifi_on, icon(panel, 0));
		assertEquals(R.drawable.assist_data_off, icon(panel, 1));
		assertEquals(R.drawable.assist_bluetooth_on, icon(panel, 3));
		assertEquals(R.drawable.assist_sound_vibrate, icon(panel, 4));
		assertEquals(R.drawable.assist_brightness_manual, icon(panel, 5));

		// sound: an unchanged setting is refused here, a changed one is sent; unlock: the parent's answer is shown
		tap(panel, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertEquals(panel.getString(R.string.no_status_change), ShadowToast.getTextOfLatestToast());
		tap(panel, 4);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sound_ring_notify_bar)).setProgress(80);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertEquals("1100001122" + "1/80/50/70/30", parent.next("1100001122", 20));
		String name = panel.buddy.getDisplayName();
		assertTrue(Phone.waitFor(() -> panel.getString(R.string.assist_success, name, panel.getString(R.string.sound)).equals(ShadowToast.getTextOfLatestToast()), 20));
		tap(panel, 10);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertPositive).performClick();
		assertTrue(Phone.waitFor(() -> panel.getString(R.string.assist_success, name, panel.getString(R.string.unlock)).equals(ShadowToast.getTextOfLatestToast()), 20));

		// a parent that no longer allows assistance: the closed layout and greyed commands
		open[0] = false;
		panel.findViewById(R.id.assistStatusLayout).performClick();
		View closed = panel.findViewById(R.id.assistClosedLayout);
		assertTrue(Phone.waitFor(() -> panel.getString(R.string.remote_assist_forbid).contentEquals(panelLabel.getText())
				&& closed.getVisibility() == View.VISIBLE, 20));
		assertEquals(R.drawable.assist_wifi_disable, icon(panel, 0));
		parent.connection.disconnect();
	}

	static void tap(AssistBasicOptsActivity panel, int position) {
		android.widget.GridView grid = panel.findViewById(R.id.gridview_cmd);
		grid.getAdapter().getView(position, null, grid).performClick();
		Phone.idle(200);
	}

	static int icon(AssistBasicOptsActivity panel, int position) {
		android.widget.ImageView image = panel.findViewById(R.id.gridview_cmd) == null ? null
				: (android.widget.ImageView) ((android.widget.GridView) panel.findViewById(R.id.gridview_cmd))
						.getAdapter().getView(position, null, null).findViewById(R.id.img_btn);
		return org.robolectric.Shadows.shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
