package com.zalralix.family.assistant;

import android.database.ContentObserver;

final class StatusContentObserver extends ContentObserver {

	final AssistHomeFragment owner;

	public StatusContentObserver(AssistHomeFragment fragment) {
		super(null);
		owner = fragment;
	}

	@Override
	public final void onChange(boolean selfChange) {
		AssistHomeFragment.log("MyObserver onChange");
		owner.buddyStore.queryNames(true);
	}
}
