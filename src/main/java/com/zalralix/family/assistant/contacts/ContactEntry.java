/*
 * Holds either one contact or a history header marker. sent and checked are ints where any nonzero
 * value means true, and the boolean setters write only 1 or 0.
 */
package com.zalralix.family.assistant.contacts;

public final class ContactEntry {
	public String avatar;
	public int checked = 0;
	public String buddyId;
	public boolean isHeader;
	public String name;
	public String number;
	public byte[] photo;
	public int sent;
	public long timeSent;
	public int id;

	/**
	 * Full constructor for entries rebuilt from stored data, including the id and send state.
	 */
	public ContactEntry(int id, String buddyId, String name,
			String number, byte[] photo, int sent,
			long timeSent, int checked) {
		this.id = id;
		this.buddyId = buddyId;
		this.name = name;
		this.number = number;
		this.photo = photo;
		this.sent = sent;
		this.timeSent = timeSent;
		this.checked = checked;
		this.isHeader = false;
	}

	/**
	 * Builds a fresh contact: unsent, timeSent 0 and already checked (1).
	 */
	public ContactEntry(String buddyId, String name,
			String number, byte[] photo) {
		this.buddyId = buddyId;
		this.name = name;
		this.number = number;
		this.photo = photo;
		this.sent = 0;
		this.timeSent = 0L;
		this.checked = 1;
		this.isHeader = false;
	}

	/**
	 * Leaves every string and the photo null; callers fill them in or use the entry only as a
	 * header.
	 */
	public ContactEntry(boolean paramBoolean) {
		this.isHeader = paramBoolean;
	}

	public final void setSent(boolean paramBoolean) {
		if (paramBoolean) {
			this.sent = 1;
			return;
		}
		this.sent = 0;
	}

	public final boolean isSent() {
		return this.sent != 0;
	}

	public final void setChecked(boolean paramBoolean) {
		if (paramBoolean) {
			this.checked = 1;
			return;
		}
		this.checked = 0;
	}

	public final boolean isChecked() {
		return this.checked != 0;
	}
}
