/*
 * Content observer that reloads the whole management list through the activity whenever the
 * watched data changes.
 */
package com.zalralix.family.upgrade;

import android.database.ContentObserver;

final class AppListObserver extends ContentObserver {
	final AppManageActivity activity;

	public AppListObserver(AppManageActivity activity) {
		super(activity.handler);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		activity.loadData();
	};

}
