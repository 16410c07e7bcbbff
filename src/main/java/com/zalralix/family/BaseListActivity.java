/*
 * ListActivity counterpart of BaseActivity: it adds itself to FamilyApplication's activities
 * collection on create and removes itself on destroy, without logging.
 */
package com.zalralix.family;

import android.app.ListActivity;
import android.os.Bundle;

public class BaseListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamilyApplication.getInstance().activities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FamilyApplication.getInstance().activities.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
