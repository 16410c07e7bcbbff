/*
 * Two-option screen whose clicks hand control back to the owning activity: the phone option calls
 * launchFragment(1, 0) and the email option launchFragment(2, 0). The layout is chosen from
 * AccountConfig.useAltLayout when the view is created, so changing the flag later affects only
 * views created afterwards.
 */
package com.zalralix.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ChoiceFragment extends BaseFragment {

	View phoneOptionView;
	View emailOptionView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logCreateView();
		if (AccountConfig.useAltLayout) {
			rootView = inflater.inflate(LayoutRes.fragment_choice_alt, null);
		} else {
			rootView = inflater.inflate(LayoutRes.fragment_choice, null);
		}
		// Both ids must exist in either layout; a missing one yields null and the
		// setOnClickListener call below throws.
		phoneOptionView = rootView.findViewById(IdRes.phone_option);
		emailOptionView = rootView.findViewById(IdRes.email_option);
		phoneOptionView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.launchFragment(1, 0);
			}
		});
		emailOptionView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.launchFragment(2, 0);
			}
		});
		return rootView;
	}
}
