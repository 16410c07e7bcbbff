package com.zalralix.family.xmpp;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.assistant.provider.WeatherInfo;
import com.zalralix.family.assistant.provider.WeatherTable;

/**
 * Receives the results of asynchronous queries started with a user-name cookie, and finds the
 * Buddy by appending "@" and AccountHelper.DOMAIN. Token 0 returns the matched contact's name,
 * photo id, lookup key, id and a lianpu avatar URI. When the photo id is non-zero, it starts a
 * token 1 query with the same cookie to fetch the photo blob. Token 2 returns weather. Each path
 * closes the cursor, including when no buddy matches the key, in which case the result is dropped.
 */
final class ContactQueryHandler extends AsyncQueryHandler {
	public ContactQueryHandler(BuddyManager buddyManager, ContentResolver cr) {
		super(cr);
		manager = buddyManager;
	}

	final BuddyManager manager;

	@Override
	protected final void onQueryComplete(int token, Object cookie,
			Cursor c) {
		// For example, a cookie of "u1" looks up "u1@" followed by the DOMAIN value.
		String buddyKey= new StringBuilder(String.valueOf((String) cookie))
				.append("@").append(AccountHelper.DOMAIN).toString();
		Buddy buddy = (Buddy) manager.buddies.get(buddyKey);
		if (buddy != null) {
			switch (token) {
			default:
				break;
			case 0:
				BuddyManager.log((new StringBuilder("QUERY_NAME onQueryComplete,key="))
						.append(buddyKey).toString());
				buddy.contactQueried = true;
				// The columns are read by position: 0 name, 1 photo id, 2 lookup key, 3 contact
				// id, 4 lianpu avatar URI string. The projection that starts this query must keep
				// that order.
				if (c != null && c.moveToFirst()) {
					buddy.contactFound = true;
					buddy.contactName = c.getString(0);
					long photo_id = c.getLong(1);
					String lookup_id = c.getString(2);
					long contact_id = c.getLong(3);
					String lianpuAvatar = c.getString(4);
					// Builds a URI of the form CONTENT_LOOKUP_URI/lookupKey/contactId.
					buddy.contactUri = ContentUris.withAppendedId(
							Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
									lookup_id), contact_id);
					BuddyManager.log((new StringBuilder("gotContact contact name="))
							.append(buddy.contactName).toString());
					BuddyManager.log((new StringBuilder("gotContact photo_id ="))
							.append(photo_id).toString());
					BuddyManager.log((new StringBuilder("gotContact lookup key="))
							.append(lookup_id).toString());
					BuddyManager.log((new StringBuilder("gotContact contact id ="))
							.append(contact_id).toString());
					BuddyManager.log((new StringBuilder("gotContact contact uri ="))
							.append(buddy.contactUri).toString());
					BuddyManager.log((new StringBuilder("gotContact contact lianpu ="))
							.append(lianpuAvatar).toString());
					// A photo id of 0 means the contact has no photo row. Otherwise the data15
					// column of that Data row holds the photo blob, which the token 1 result
					// handles.
					if (photo_id != 0L) {
						Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
								photo_id);
						String as[] = new String[1];
						as[0] = "data15";
						manager.queryHandler.startQuery(1, cookie, uri, as,
								null, null, null);
					} else {
						buddy.contactPhoto = null;
					}
					// A non-empty URI string hands the lianpu avatar to BuddyManager to load. An
					// empty one clears any previous lianpu avatar.
					if (!TextUtils.isEmpty(lianpuAvatar))
						manager.loadContactPhoto(buddy,
								Uri.parse(lianpuAvatar));
					else
						buddy.lianpuAvatar = null;
					XmppManager.notifyBuddyChanged();
					c.close();
				} else {
					if (c != null)
						c.close();
					// Contact fields are cleared, and listeners notified, only if a contact had
					// been found before, so repeated misses send no change events.
					if (buddy.contactFound) {
						buddy.contactFound = false;
						buddy.contactName = null;
						buddy.contactPhoto = null;
						buddy.lianpuAvatar = null;
						XmppManager.notifyBuddyChanged();
					}
				}
				break;
			case 1:
				BuddyManager.log((new StringBuilder("QUERY_PHOTO onQueryComplete,key="))
						.append(buddyKey).toString());
				if (c != null && c.moveToFirst()) {
					byte photo[] = c.getBlob(0);
					// A null blob keeps the previous photo and sends no notification, while a
					// missing row clears the photo.
					if (photo != null) {
						buddy.contactPhoto = ImageUtil
								.toCircleBitmap(BitmapFactory
										.decodeByteArray(photo, 0,
												photo.length, null));
						XmppManager.notifyBuddyChanged();
					}
					c.close();
				} else {
					if (c != null)
						c.close();
					buddy.contactPhoto = null;
					XmppManager.notifyBuddyChanged();
				}
				break;
			case 2:
				BuddyManager.log((new StringBuilder("QUERY_WEATHER onQueryComplete,key="))
						.append(buddyKey).toString());
				// Marked as queried even when no row comes back. In that case the buddy gets a
				// new, empty WeatherInfo rather than keeping old data.
				buddy.weatherQueried = true;
				if (c != null && c.moveToFirst()) {
					WeatherInfo weather = WeatherTable.readWeather(
							new WeatherInfo(), c);
					c.close();
					buddy.weather = weather;
				} else {
					if (c != null)
						c.close();
					buddy.weather = new WeatherInfo();
				}
				XmppManager.notifyWeatherChanged();
				break;
			}
		} else if (c != null) {
			c.close();
		}
	}
}
