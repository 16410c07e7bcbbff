package com.zalralix.family.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.xmpp.Buddy;

import java.util.List;

final class BuddyListAdapter extends ArrayAdapter {

	final AssistHomeFragment owner;

	public BuddyListAdapter(AssistHomeFragment fragment, Context c, List list) {
		super(c, R.layout.popup_list_item, list);
		owner = fragment;
	}

	public final long getItemId(int pos) {
		return pos;
	}

	public final View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.popup_list_item, null);
		Buddy buddy = (Buddy) getItem(position);
		ImageView avatarImg = (ImageView) view.findViewById(R.id.photo);
		TextView nameTV = (TextView) view.findViewById(R.id.name);
		TextView stateTV = (TextView) view.findViewById(R.id.tv_state);
		Bitmap avatarBitmap = buddy.getSmallAvatar();
		if (buddy.online) {
			avatarImg.setImageBitmap(avatarBitmap);
			nameTV.setTextColor(owner.activity.getResources().getColor(R.color.black));
			if (!buddy.parentClient) {
				stateTV.setVisibility(View.VISIBLE);
				stateTV.setText(R.string.remote_not_zalralix);
			} else {
				stateTV.setText("");
				stateTV.setVisibility(View.GONE);
			}
		} else {
			Bitmap grayBitmap = ImageUtil.toGrayscale(avatarBitmap);
			avatarImg.setImageBitmap(grayBitmap);
			nameTV.setTextColor(owner.activity.getResources().getColor(R.color.gray_4));
			stateTV.setText("");
			stateTV.setVisibility(View.GONE);
		}
		nameTV.setText(buddy.getDisplayName());
		if (owner.currentBuddyId.equals(buddy.userId))
			owner.selectedBuddyIndex = position;
		return view;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

}
