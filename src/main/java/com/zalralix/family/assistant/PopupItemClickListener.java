package com.zalralix.family.assistant;

import android.view.View;
import android.widget.AdapterView;

import com.zalralix.family.widget.CdDialogs;
import com.zalralix.family.xmpp.Buddy;

/**
 * 点击好友响应
 * 
 */
final class PopupItemClickListener implements AdapterView.OnItemClickListener {

	final AssistHomeFragment owner;
	private final BuddyListAdapter adapter;

	PopupItemClickListener(AssistHomeFragment fragment, BuddyListAdapter adapter_) {
		owner = fragment;
		adapter = adapter_;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {

		Buddy buddy = (Buddy) adapter.getItem(position);

		if (buddy.online && !buddy.parentClient) {
			CdDialogs.showRemoteUnsupportedDialog(owner.getActivity());
		} else {

			AssistHomeFragment.onBuddyPicked(owner, buddy);

			owner.buddyPopup.dismiss();
		}
	}
}
