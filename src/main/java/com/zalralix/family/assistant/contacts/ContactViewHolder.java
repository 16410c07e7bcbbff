/*
 * Caches a contact row's child views. CandidateContactsAdapter.getView stores it as the row tag
 * and fills it while binding.
 */
package com.zalralix.family.assistant.contacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
	final CandidateContactsAdapter adapter;

	public ImageView avatar;
	public TextView name;
	public TextView phone;
	public CheckBox checkBox;
	public View container;

	ContactViewHolder(CandidateContactsAdapter paramCandidateContactsAdapter) {
		this.adapter = paramCandidateContactsAdapter;
	}
}
