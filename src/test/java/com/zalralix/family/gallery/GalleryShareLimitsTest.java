package com.zalralix.family.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.zalralix.family.MainActivity;
import com.zalralix.family.Phone;
import com.zalralix.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** What the gallery's share refuses: no member to share with, more than nine photos. */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareLimitsTest {

	@Test
	public void noMemberAndATenthPhotoAreRefused() throws Exception {
		Phone.registerHost(Phone.app());
		Phone.signIn();
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.targetTabExtra, 1)).setup().get();
		main.findViewById(R.id.galleryShareIcon).performClick();
		String empty = main.getString(R.string.toast_buddy_empty);
		assertTrue(Phone.waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()), 5));

		for (int i = 0; i < 10; i++) {
			File photo = new File(Phone.app().getExternalFilesDir(null), "p" + i + ".jpg");
			GalleryShareTest.writePhoto(photo);
			host.MediaScanner.photos.add(photo);
		}
		CustomGalleryActivity pick = Robolectric.buildActivity(CustomGalleryActivity.class,
				new Intent("com.zalralix.sharephoto.ACTION_MULTIPLE_PICK")).setup().get();
		GridView grid = pick.findViewById(R.id.gridGallery);
		assertEquals(10, grid.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		assertEquals(pick.getString(R.string.exceed_photo_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(9, pick.galleryAdapter.getSelectedPhotos().size());
	}

	/** Each return to the pick screen refreshes it on a thread that then ends. */
	@Test
	public void pickScreenRefreshesLeaveNoThreadBehind() {
		Phone.registerHost(Phone.app());
		ActivityController<CustomGalleryActivity> pick = Robolectric.buildActivity(CustomGalleryActivity.class,
				new Intent("com.zalralix.sharephoto.ACTION_PICK")).setup();
		Phone.idle(300);
		int threads = Thread.activeCount();
		for (int i = 0; i < 10; i++) {
			pick.pause().resume();
		}
		Phone.idle(300);
		assertTrue(Thread.activeCount() < threads + 5);
	}

	/** A pick screen started with no action closes at once. */
	@Test
	public void pickScreenWithoutActionCloses() {
		Phone.registerHost(Phone.app());
		ActivityController<CustomGalleryActivity> pick = Robolectric.buildActivity(CustomGalleryActivity.class,
				new Intent()).create();
		assertTrue(pick.get().isFinishing());
		pick.destroy();
	}
}
