/*
 * Shows contact rows from a cursor through SimpleCursorAdapter's column-to-view mapping and hides
 * each row's radio view.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.zalralix.family.R;

final class EcmPickAdapter extends SimpleCursorAdapter {
	final   EcmPickActivity activity;

	/**
	 * Constructor.
	 */
	public EcmPickAdapter(EcmPickActivity ecmPickActivity, Context context, Cursor cursor,String[] from, int[] to) {
		super(context, R.layout.contact_picker_item, cursor, from, to);
		this.activity=ecmPickActivity;
	}

	/**
	 * Item ids are the list position, not the cursor row id, so an id passed to a click listener
	 * equals its position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EcmPickActivity.logDebug("getView position="+position);
		View view=super.getView(position, convertView, parent);
		view.findViewById(R.id.radio).setVisibility(View.GONE);
		return view;
	}

}
