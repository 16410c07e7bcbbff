/*
 * Base fragment that logs lifecycle calls under the subclass's simple name and caches the host as
 * an AccountRootActivity in onCreate, so subclasses can use activity from then on.
 */
package com.zalralix.account;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class BaseFragment extends Fragment {
	private String tag = this.getClass().getSimpleName();
	protected AccountRootActivity activity;
	protected View rootView;
	
	protected final void log(String log) {
		Log.d(tag, log);
	}
	
	public final void logCreateView() {
		log("onCreateView");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host is any other activity type.
		activity = (AccountRootActivity) getActivity();
	}
	
	@Override
	public void onDestroy() {
		log("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		log("onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		log("onResume");
		super.onResume();
	}
}
