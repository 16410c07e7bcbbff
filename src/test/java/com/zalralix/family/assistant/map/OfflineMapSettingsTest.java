package com.zalralix.family.assistant.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.zalralix.family.Phone;
import com.zalralix.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapSettingsTest {

	private static final int BEIJING = 131;

	/** The local list's row of the city, as the list draws it. */
	private static View localRow(OfflineMapSettings screen) {
		for (int i = 0; i < screen.localItems.size(); i++) {
			OfflineMapEntry e = (OfflineMapEntry) screen.localItems.get(i);
			if (!e.isGroupHeader && e.getElement().cityID == BEIJING) {
				return screen.localAdapter.getView(i, null, new FrameLayout(screen));
			}
		}
		throw new AssertionError("no local row");
	}

	@Test
	public void listDownloadPauseResumeOpenAndDelete() {
		OfflineMapSettings screen = Robolectric.buildActivity(OfflineMapSettings.class).setup().get();
		ListView remote = screen.findViewById(R.id.remote_city_list);
		OfflineCityRecord hot = (OfflineCityRecord) remote.getAdapter().getItem(1);
		assertEquals(BEIJING, hot.getCityId());
		assertTrue(remote.getAdapter().getCount() > 6);

		// download: the local list opens; pause at once, then resume to done
		remote.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.local_list_layout).getVisibility());
		MKOLUpdateElement state = screen.app.offlineMap.getUpdateInfo(BEIJING);
		assertEquals(1, state.status);
		localRow(screen).findViewById(R.id.upgrade).performClick();
		assertEquals(3, state.status);
		Phone.idle(500);
		assertEquals(0, state.ratio);
		localRow(screen).findViewById(R.id.upgrade).performClick();
		assertTrue(Phone.waitFor(() -> state.status == 4, 10));
		assertTrue(Phone.waitFor(() -> screen.localItems.size() == 2 && screen.getString(R.string.som_done_city)
				.equals(((OfflineMapEntry) screen.localItems.get(0)).getTitle()), 5));

		// its Delete and View map show once its row is expanded
		ListView local = screen.findViewById(R.id.local_city_list);
		assertFalse(Phone.onScreen(local.getChildAt(1).findViewById(R.id.btn_delete)));
		local.getChildAt(1).findViewById(R.id.expand_img).performClick();
		Phone.idle(200);
		assertTrue(Phone.onScreen(local.getChildAt(1).findViewById(R.id.btn_delete)));

		// open it on the map
		localRow(screen).findViewById(R.id.btn_open_map).performClick();
		BaseMapActivity map = (BaseMapActivity) Phone.next();
		assertEquals("39.915,116.404", String.valueOf(map.findViewById(R.id.bmapView).getContentDescription()));

		// delete after confirming
		localRow(screen).findViewById(R.id.btn_delete).performClick();
		Phone.idle(100);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.button_yes).performClick();
		assertNull(screen.app.offlineMap.getUpdateInfo(BEIJING));
		assertEquals(screen.getString(R.string.som_toast_map_download_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.localItems.size());
	}
}
