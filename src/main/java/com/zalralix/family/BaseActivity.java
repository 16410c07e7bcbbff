/*
 * Base FragmentActivity that keeps FamilyApplication's activities collection in step with its
 * lifetime, adding itself in onCreate and removing itself in onDestroy; lifecycle and memory-trim
 * events are logged only when FamilyApplication.isDebug is set.
 */
package com.zalralix.family;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class BaseActivity extends FragmentActivity {

	private static void log(String str) {
		if (FamilyApplication.isDebug) {
			Log.e(BaseActivity.class.getSimpleName(), str);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate called");
		FamilyApplication.getInstance().activities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FamilyApplication.getInstance().activities.remove(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		log("onResume called");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		log("onTrimMemory, level="+level);

		// TRIM_MEMORY_MODERATE and higher levels are only logged here; the activity itself keeps
		// running.
		if (level >= TRIM_MEMORY_MODERATE) {
			log("finish self by onTrimMemory");
		}
	}
}
