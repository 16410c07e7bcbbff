/*
 * Keeps a history header row's title view; the adapter sets it as that row's tag.
 */
package com.zalralix.family.assistant.contacts;

import android.widget.TextView;

final class HistoryHeaderHolder {
	final CandidateContactsAdapter adapter;

	HistoryHeaderHolder(CandidateContactsAdapter paramCandidateContactsAdapter) {
		this.adapter = paramCandidateContactsAdapter;
	}

	public TextView title;
}
