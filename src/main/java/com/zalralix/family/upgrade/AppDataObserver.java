/*
 * Content observer that, on each change notification delivered through the activity's handler,
 * refreshes the app data shown on the management screen.
 */
package com.zalralix.family.upgrade;

import android.database.ContentObserver;

final class AppDataObserver extends ContentObserver {
	final AppManageActivity activity;

	public AppDataObserver(AppManageActivity activity) {
		super(activity.handler);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		AppManageActivity.refreshAppData(activity);
	};

}
