/*
 * Carries a list position on a checkbox or row container; getView sets it and the click listeners
 * read it back.
 */
package com.zalralix.family.assistant.contacts;

final class PositionTag {
	final CandidateContactsAdapter adapter;

	PositionTag(CandidateContactsAdapter paramCandidateContactsAdapter) {
		this.adapter = paramCandidateContactsAdapter;
	}

	public int position;
}
