package com.zalralix.family.simple;

import android.database.ContentObserver;

final class HomeContentObserver extends ContentObserver{
   
	 final SHomeActivity activity;
	 
	public HomeContentObserver(SHomeActivity activity) {
		super(null);
		this.activity=activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		SHomeActivity.logDebug("MyObserver onChange");
		activity.familyManager.getBuddyManager().refreshOnlineBuddies(true);
	}

}
