package com.zalralix.family.gallery;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;

final class ListPhotoAdapter extends CursorAdapter {

	final GalleryFragment owner;

	public ListPhotoAdapter(GalleryFragment owner, Context context, Cursor c) {
		super(context, c, CursorAdapter.FLAG_AUTO_REQUERY | CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.owner = owner;
	}

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		final String from = cursor.getString(cursor.getColumnIndex("assist_from"));
		final String to = cursor.getString(cursor.getColumnIndex("assist_to"));
		final int direction = cursor.getInt(cursor.getColumnIndex("direction"));
		final String storagePath = cursor.getString(cursor.getColumnIndex("storage_path"));
		final long date = cursor.getLong(cursor.getColumnIndex("date"));
		final int status = cursor.getInt(cursor.getColumnIndex("transfer_status"));

		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView dateView = (TextView) view.findViewById(R.id.date);
		TextView statusView = (TextView) view.findViewById(R.id.tv_state);
		ImageView photoView = (ImageView) view.findViewById(R.id.photo);
		View shineView = view.findViewById(R.id.iv_shine);

		// receivers are stored as "a@d;b@d;"
		final String[] receivers = TextUtils.isEmpty(to) ? new String[0] : to.split(";");

		if (direction == 1) {
			// sent by me: show the receivers
			StringBuilder names = new StringBuilder();
			for (String receiver : receivers) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(owner.resolveName(receiver, false));
			}
			nameView.setText(context.getString(R.string.photo_share_desc,
					owner.resolveName(from, true), names.toString()));
			if (receivers.length >= 2) {
				GalleryFragment.setMultiIcon(receivers, iconView);
				iconView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						owner.showBuddyPopup(view, receivers);
					}
				});
			} else {
				owner.loadBuddyIcon(receivers.length == 1 ? receivers[0] : owner.myId, iconView);
				iconView.setOnClickListener(null);
			}
		} else {
			// received: show the sender
			nameView.setText(context.getString(R.string.photo_share_desc,
					owner.resolveName(from, true), owner.resolveName(owner.myId, false)));
			owner.loadBuddyIcon(from == null ? "" : from, iconView);
			iconView.setOnClickListener(null);
		}

		dateView.setText(DateUtils.formatDateTime(context, date,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));

		switch (status) {
		case 1:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(direction == 1 ? R.string.photo_status_sending : R.string.photo_status_receiving);
			break;
		case 3:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(R.string.photo_status_failed);
			break;
		default:
			statusView.setVisibility(View.GONE);
			break;
		}

		ViewGroup.LayoutParams params = photoView.getLayoutParams();
		params.width = owner.listElementWidth;
		photoView.setLayoutParams(params);
		displayPhoto(photoView, direction, storagePath);

		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				owner.confirmDelete(id);
				return true;
			}
		});

		shineView.setVisibility(View.INVISIBLE);
		if (owner.shinePending && cursor.getPosition() == 0) {
			// the heart animation ends on the newest row
			owner.shineTarget = shineView;
			owner.shinePending = false;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.gallery_list_item, null);
		return view;
	}

	/** Shows the row's photo from the gallery folder of its direction (1 sent, else received). */
	static void displayPhoto(ImageView photoView, int direction, String storagePath) {
		String dir = direction == 1 ? FamilyApplication.galleryOutPath : FamilyApplication.galleryInPath;
		photoView.setImageDrawable(null);
		if (!TextUtils.isEmpty(storagePath)) {
			FamilyApplication.imageLoader.displayImage("file://" + dir + "/" + storagePath, photoView);
		}
	}
}
