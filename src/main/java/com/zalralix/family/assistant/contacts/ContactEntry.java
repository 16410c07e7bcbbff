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

	public ContactEntry(int paramInt1, String paramString1, String paramString2,
			String paramString3, byte[] paramArrayOfByte, int paramInt2,
			long paramLong, int paramInt3) {
		this.id = paramInt1;
		this.buddyId = paramString1;
		this.name = paramString2;
		this.number = paramString3;
		this.photo = paramArrayOfByte;
		this.sent = paramInt2;
		this.timeSent = paramLong;
		this.checked = paramInt3;
		this.isHeader = false;
	}

	public ContactEntry(String paramString1, String paramString2,
			String paramString3, byte[] paramArrayOfByte) {
		this.buddyId = paramString1;
		this.name = paramString2;
		this.number = paramString3;
		this.photo = paramArrayOfByte;
		this.sent = 0;
		this.timeSent = 0L;
		this.checked = 1;
		this.isHeader = false;
	}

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
