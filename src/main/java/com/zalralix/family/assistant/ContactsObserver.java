package com.zalralix.family.assistant;

import android.database.ContentObserver;

final class ContactsObserver extends ContentObserver {

	final AssistHomeFragment owner;

	public ContactsObserver(AssistHomeFragment fragment) {
		super(null);
		owner = fragment;
	}

	@Override
	public final void onChange(boolean selfChange) {
		AssistHomeFragment.log("MyObserver onChange");
		owner.buddyStore.queryNames(true);
	}
}
