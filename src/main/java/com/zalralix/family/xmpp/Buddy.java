/*
 * Holds everything the app knows about one roster contact: roster and presence state, fields
 * copied from a matching phone contact, avatars, the vCard, location, remote settings and weather.
 * The fields are public and are filled in from outside, for example by ContactQueryHandler. Each
 * avatar getter returns the first non-null bitmap in a fixed priority order, ending at a shared
 * default bitmap. getDisplayName falls back through names in the same way. The avatar setters
 * decode raw bytes into circular bitmaps and ignore null or empty input.
 */
package com.zalralix.family.xmpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.assistant.RemoteStatus;
import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.provider.AddressRecord;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public final class Buddy {
	public String userId;
	public RosterPacket.ItemType rosterType = null;
	public RosterPacket.ItemStatus rosterStatus = null;
	public int emergencyType;
	public Presence.Type presenceType;

	public boolean online = false;
	public boolean blocked = false;

	public Uri contactUri;
	public long contactId;
	public String contactLookupKey;
	public String contactPhotoUri;
	public String contactPhotoId;
	public String contactNumber;
	public String contactName;
	public Bitmap contactPhoto;
	public Bitmap lianpuAvatar;
	/**
	 * Set by ContactQueryHandler: contactQueried becomes true once the name query returns, and
	 * contactFound records whether a matching contact row existed.
	 */
	public boolean contactQueried = false;
	public boolean contactFound = false;

	/**
	 * Decoded once, when the class is initialised, and shared by every Buddy, so
	 * FamilyApplication.getInstance() must already return the application by then.
	 */
	public static Bitmap bigDefaultAvatar = BitmapFactory.decodeResource(
			FamilyApplication.getInstance().getResources(),
			R.drawable.big_default_avatar);

	public static Bitmap smallDefaultAvatar = BitmapFactory.decodeResource(
			FamilyApplication.getInstance().getResources(),
			R.drawable.small_default_avatar);

	public String markName = "";

	public Bitmap customAvatar = null;

	public Bitmap avatar;

	/**
	 * Starts empty; setAvatar writes the raw avatar bytes into it and getDisplayName reads its
	 * nickname.
	 */
	public VCard vCard = new VCard();

	public String vhash = "";
	public boolean visible = true;
	public boolean enabled = true;

	public AddressRecord location = new AddressRecord();

	public double latitude;
	public double longitude;

	public String clientType = "android_child";
	public boolean parentClient = false;
	public RemoteStatus settings = new RemoteStatus();

	public boolean weatherQueried = false;
	public WeatherInfo weather = new WeatherInfo();

	/**
	 * The priority order is customAvatar, then the vCard avatar, then lianpuAvatar, then the
	 * contact photo, then the shared big default, so a custom avatar hides all the others.
	 */
	public final Bitmap getBigAvatar() {
		if (customAvatar != null)
			return customAvatar;

		if (avatar != null)
			return avatar;

		if (lianpuAvatar != null)
			return lianpuAvatar;

		if (contactPhoto != null)
			return contactPhoto;
		else
			return bigDefaultAvatar;
	}

	/**
	 * Null or zero-length input leaves both the vCard and the current avatar untouched. Otherwise
	 * the raw bytes go into the vCard and a circular bitmap goes into the avatar field.
	 */
	public final void setAvatar(byte[] avatar) {
		if (avatar != null && avatar.length > 0) {
			this.vCard.setAvatar(avatar);
			this.avatar = ImageUtil.toCircleBitmap(BitmapFactory
					.decodeByteArray(avatar, 0, avatar.length));
		}
	}

	public final Bitmap getSmallAvatar() {
		if (customAvatar != null)
			return customAvatar;

		if (avatar != null)
			return avatar;

		if (lianpuAvatar != null)
			return lianpuAvatar;

		if (contactPhoto != null)
			return contactPhoto;
		else
			return smallDefaultAvatar;
	}

	/**
	 * The raw bytes go only into the bitmap, not into the vCard. Null or empty input keeps the
	 * previous custom avatar.
	 */
	public final void setCustomAvatar(byte[] avatar) {
		if (avatar != null && avatar.length > 0)
			this.customAvatar = ImageUtil.toCircleBitmap(BitmapFactory
					.decodeByteArray(avatar, 0, avatar.length));
	}

	/**
	 * Empty strings count as missing. For example, with no mark name, no nickname and no contact
	 * name, "u1@host/res" yields "u1" through parseName.
	 */
	public final String getDisplayName() {
		if (!TextUtils.isEmpty(markName))
			return markName;
		if (!TextUtils.isEmpty(vCard.getNickName()))
			return vCard.getNickName();
		if (!TextUtils.isEmpty(contactName))
			return contactName;
		else
			return StringUtils.parseName(userId);
	}

	/**
	 * Returns the text before the first '@', so "u1@host" gives "u1". It returns null when userId
	 * is null or empty.
	 */
	public final String getUserName() {
		String str = null;
		if (!TextUtils.isEmpty(userId)) {
			int i = userId.indexOf("@");
			str = userId.substring(0, i);
		}
		return str;
	}

	@Override
	public final String toString() {
		if (location == null) {
		}
		return (new StringBuffer("[userId=")).append(userId).append("#name=")
				.append(vCard.getNickName()).append("#rosterType=")
				.append(rosterType).append("#emergencyType=")
				.append(emergencyType).append("#presenceType=")
				.append(presenceType).append("#markName=").append(markName)
				.append("#latitude=").append(latitude).append("#longitude=")
				.append(longitude).append("#detailedLoc=")
				.append("").append("]").toString();
	}
}
