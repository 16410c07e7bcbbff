/*
 * Displays a list of ContactEntry objects as rows. A row is either a history header that shows a
 * formatted send time, or a contact with an avatar, name, number and checkbox. Checkbox state is
 * kept in a static map keyed by list position. selectAll, deselectAll or restoreSelection must
 * fill that map before getView or getCheckedCount reads it, because a missing key unboxes to null
 * and throws. Ticking a box updates the map, the entry's checked flag, the cache database and the
 * candidates activity's count. Tapping a row opens the edit screen with the entry's fields as
 * extras.
 */
package com.zalralix.family.assistant.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class CandidateContactsAdapter extends BaseAdapter {

	ContentResolver resolver = null;

	/**
	 * Holds the photo decoded for the most recently bound row. It is reassigned on each bind that
	 * has a photo.
	 */
	Bitmap avatarBitmap = null; 
	Context context;
	/**
	 * Decoded and cropped to a circle once in the constructor, then reused for every entry without
	 * a usable photo.
	 */
	Bitmap defaultAvatar = null;
	/**
	 * Static, so all adapter instances share one map. Each constructor call replaces it, and
	 * getSelectedMap hands out the latest one.
	 */
	private static HashMap selectedMap;
	

	private LayoutInflater inflater;

	List contacts;
	ContactsCacheDatabase database = null;

	public CandidateContactsAdapter(Context paramContext, List paramList,
			ContactsCacheDatabase paramContactsCacheDatabase) {
		context = paramContext;
		inflater = LayoutInflater.from(paramContext);
		contacts = paramList;
		database = paramContactsCacheDatabase;
		resolver = context.getContentResolver();
		selectedMap = new HashMap();

		defaultAvatar = BitmapFactory.decodeResource(
				paramContext.getResources(), R.drawable.big_default_avatar);
		defaultAvatar = ImageUtil.toCircleBitmap(defaultAvatar);
	}

	static void log(String paramString) {
		if (FamilyApplication.isDebug)
			Log.e("CandidateContactsAdapter", paramString);
	}

	/**
	 * Click listeners write through this accessor, so other code sees the same map that getView
	 * reads.
	 */
	public static HashMap getSelectedMap() {
		return selectedMap;
	}

	/**
	 * Header positions are stored as false so getCheckedCount never counts them. For example,
	 * contacts [header, A, B] give {0:false, 1:true, 2:true}.
	 */
	public final void selectAll() {
		for (int i = 0;; i++) {
			if (i >= getCount()) {
				log("select All contacts");
				return;
			}
			if (((ContactEntry) contacts.get(i)).isHeader)
				selectedMap.put(Integer.valueOf(i), Boolean.valueOf(false));
			else
				selectedMap.put(Integer.valueOf(i), Boolean.valueOf(true));
		}
	}

	/**
	 * Copies the checked flags by position, so paramList must have at least getCount() entries. A
	 * null list marks every position true, headers included.
	 */
	public final void restoreSelection(List paramList) {
		if (paramList != null) {
			for (int i = 0; i < getCount(); i++) {
				ContactEntry localContactEntry = (ContactEntry) paramList
						.get(i);
				selectedMap.put(
						Integer.valueOf(i),
						Boolean.valueOf(localContactEntry.isChecked()));
			}
		} else {
			for (int j = 0; j < getCount(); j++) {
				selectedMap.put(j, true);
			}
		}
		log("getIsSelected size:" + selectedMap.size());
	}
	
	

	public final void deselectAll() {
		for (int i = 0;; i++) {
			if (i >= getCount()) {
				log("deselect All contacts");
				return;
			}
			selectedMap.put(Integer.valueOf(i), Boolean.valueOf(false));
		}
	}

	/**
	 * Every position below getCount() needs a map entry, otherwise unboxing the null Boolean
	 * throws NullPointerException.
	 */
	public final int getCheckedCount() {
		int checkedNum = 0;
		for (int i = 0;; i++) {
			if (i >= getCount()) {
				log("checked Count : " + checkedNum);
				return checkedNum;
			}
			if (((Boolean) selectedMap.get(Integer.valueOf(i))).booleanValue())
				checkedNum = 1 + checkedNum;
		}
	}

	@Override
	public final int getCount() {
		return this.contacts.size();
	}

	/**
	 * Callers read rows through the contacts list directly. This returns null for every position.
	 */
	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		ContactViewHolder holder = null;
		HistoryHeaderHolder headerHolder = null;
		log("position: " + position);
		ContactEntry localContactEntry = (ContactEntry) this.contacts
				.get(position);
		// convertView is ignored: each call inflates a fresh row and holder, so no view is
		// recycled.
		if (localContactEntry.isHeader) {
			convertView = this.inflater.inflate(
					R.layout.contact_history_header_item, null);
			headerHolder = new HistoryHeaderHolder(this);
			headerHolder.title = ((TextView) convertView
					.findViewById(R.id.history_header_title));
			convertView.setTag(headerHolder);
		} else {
			convertView = this.inflater.inflate(R.layout.contact_item, null);
			holder = new ContactViewHolder(this);
			holder.avatar = ((ImageView) convertView
					.findViewById(R.id.iv_avatar));
			holder.name = ((TextView) convertView
					.findViewById(R.id.tv_name));
			holder.phone = ((TextView) convertView
					.findViewById(R.id.tv_phoneNumber));
			holder.checkBox = ((CheckBox) convertView
					.findViewById(R.id.candidate_cb_select));
			holder.container = convertView
					.findViewById(R.id.contactInfo);
			final CheckBox localCheckBox = holder.checkBox;
			final View localView = (View) localCheckBox
					.getParent();
			// Enlarge the checkbox's touch area inside its parent
			localView.post(new Runnable() {
				CheckBox cb = localCheckBox;
				private final View parent = localView;
				private final int padding = 40;

				// Runs after layout via post so the checkbox's hit rect is measured. Each side
				// grows by 40 px, so 0,0,48,48 becomes -40,-40,88,88.
				public final void run() {
					Rect localRect = new Rect();
					this.cb.getHitRect(localRect);
					localRect.top -= this.padding;
					localRect.left -= this.padding;
					localRect.right += this.padding;
					localRect.bottom += this.padding;
					this.parent.setTouchDelegate(new TouchDelegate(localRect,
							this.cb));
				}
			});
			convertView.setTag(holder);
		}

		if (localContactEntry.isHeader) {
			log("header:");
			// The text is the send time, formatted with the default locale's date-time style,
			// followed by the header resource string.
			headerHolder.title
					.setText(DateFormat.getDateTimeInstance().format(
							new Date(localContactEntry.timeSent))
							+ context.getResources().getString(
									R.string.sc_history_header));
		} else {
			log("not header: " + localContactEntry.name);
			log("not header: viewHolder: " + holder);
			holder.name.setText(localContactEntry.name);
			holder.phone.setText(localContactEntry.number);
			// Reads the map for this position, which throws if no selection method has filled it
			// yet.
			holder.checkBox
					.setChecked(((Boolean) this.selectedMap.get(Integer
							.valueOf(position))).booleanValue());
			// The position rides on the view's tag, so the shared listener code knows which entry
			// was clicked.
			PositionTag localPositionTag1 = new PositionTag(this);
			localPositionTag1.position = position;
			holder.checkBox.setTag(localPositionTag1);
			holder.checkBox
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PositionTag p = (PositionTag) v.getTag();
							log("cb position is " + p.position);
							log("checked? "
									+ ((CheckBox) v).isChecked());
							// The map still holds the old value here, so getCheckedCount excludes
							// this box. If adding it would exceed 10000, the box is unticked and a
							// toast is shown, and the map then records false.
							if ((((CheckBox) v).isChecked())
									&& (1
											+ getCheckedCount() > 10000)) {
								((CheckBox) v).setChecked(false);
								Toast.makeText(context,
										R.string.sc_send_contacts_limit_error, Toast.LENGTH_SHORT)
										.show();
							}
							CandidateContactsAdapter.getSelectedMap().put(
									Integer.valueOf(p.position),
									Boolean.valueOf(((CheckBox) v)
											.isChecked()));
							// Depends on ContactsCandidatesActivity holding a current instance
							// while this adapter is shown.
							ContactsCandidatesActivity.getInstance()
									.updateSelectionCount();
							ContactEntry localContactEntry = (ContactEntry) contacts
									.get(p.position);
							localContactEntry.setChecked(((CheckBox) v)
									.isChecked());
							// Persists the new checked flag so it survives reloading from the
							// cache.
							database.updateContact(localContactEntry);
						}
					});
			PositionTag localPositionTag2 = new PositionTag(this);
			localPositionTag2.position = position;
			holder.container.setTag(localPositionTag2);
			holder.container
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PositionTag p = (PositionTag) v.getTag();
							log("item position is " + p.position);
							ContactEntry localContactEntry = (ContactEntry) contacts
									.get(p.position);
							// Carries every field of the entry. "avatar" is a string, while
							// "photo" is the raw byte array.
							Intent localIntent = new Intent(
									context, NewOrEditContactsActivity.class);
							localIntent.putExtra("avatar",
									localContactEntry.avatar);
							localIntent.putExtra("buddyID",
									localContactEntry.buddyId);
							localIntent.putExtra("contactName",
									localContactEntry.name);
							localIntent.putExtra("id",
									localContactEntry.id);
							localIntent.putExtra("isChecked",
									localContactEntry.checked);
							localIntent.putExtra("isHistoryHeader",
									localContactEntry.isHeader);
							localIntent.putExtra("isSent",
									localContactEntry.sent);
							localIntent.putExtra("number",
									localContactEntry.number);
							localIntent.putExtra("photo",
									localContactEntry.photo);
							localIntent.putExtra("timeSent",
									localContactEntry.timeSent);
							context.startActivity(localIntent);
						}
					});
			// The array must be longer than one byte; null, empty or single-byte photos fall back
			// to the default avatar.
			if ((localContactEntry.photo != null)
					&& (localContactEntry.photo.length > 1)) {
				avatarBitmap = BitmapFactory.decodeByteArray(
						localContactEntry.photo, 0,
						localContactEntry.photo.length);
				avatarBitmap = ImageUtil.toCircleBitmap(avatarBitmap);
				holder.avatar.setImageBitmap(avatarBitmap);
			} else {
				holder.avatar.setImageBitmap(defaultAvatar);
			}
		}
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}
}
