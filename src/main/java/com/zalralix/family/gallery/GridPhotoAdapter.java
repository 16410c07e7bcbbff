package com.zalralix.family.gallery;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.zalralix.family.R;

final class GridPhotoAdapter extends CursorAdapter {

	final GalleryFragment owner;

	public GridPhotoAdapter(GalleryFragment owner, Context context, Cursor c) {
		super(context, c, CursorAdapter.FLAG_AUTO_REQUERY | CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.owner = owner;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		final int direction = cursor.getInt(cursor.getColumnIndex("direction"));
		final String storagePath = cursor.getString(cursor.getColumnIndex("storage_path"));

		ImageView photoView = (ImageView) view.findViewById(R.id.photo);
		ListPhotoAdapter.displayPhoto(photoView, direction, storagePath);

		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				owner.confirmDelete(id);
				return true;
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.gallery_grid_item, null);
		// square cells, two per row
		view.setLayoutParams(new AbsListView.LayoutParams(owner.gridElementWidth, owner.gridElementWidth));
		return view;
	}

}
