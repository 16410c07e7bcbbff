/*
 * Binds a list of ContactEntry objects to import rows showing a name, a formatted number, a
 * circular avatar and a selection checkbox. Selection lives in a static map from row position to
 * Boolean that each new adapter replaces. The import task reads it through getSelectionMap and
 * getSelectedCount, so positions must follow the order of the contacts list. When the number
 * matches a device contact, the avatar is loaded asynchronously and applied through
 * ContactAvatarCallback; otherwise the entry's own photo bytes or a default image are used.
 */
package com.zalralix.family.assistant.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;

import java.util.HashMap;
import java.util.List;

public final class ImportContactsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List contacts;
    private int layoutId;
    /**
     * Static, so ImportContactsTask sees the same map; it is replaced whenever an adapter is
     * constructed, and its keys are positions 0 to getCount()-1.
     */
    static private HashMap isSelected;
    ContentResolver cr = null;
    /**
     * Last circular avatar produced, written both by getView for stored photos and by
     * ContactAvatarCallback for loaded ones.
     */
    Bitmap photoPicRound = null;
    Bitmap photoDefPicRound = null;
    

    public ImportContactsAdapter(Context context, List contacts) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.contacts = contacts;
        layoutId = R.layout.import_contact_item;
        cr = this.context.getContentResolver();
        // Must exist before deselectAll, which fills it with false for every position so that
        // lookups for any current row find a value.
        ImportContactsAdapter.isSelected = new HashMap();
        deselectAll();
        // The default avatar is decoded and rounded once here and reused for every row without a
        // photo.
        photoDefPicRound = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.big_default_avatar);
        photoDefPicRound = ImageUtil.toCircleBitmap(photoDefPicRound);
    }

    private static void logDebug(String str) {
        if ( FamilyApplication.isDebug ) {
            Log.e("ImportContactsAdapter", str);
        }
    }

    /**
     * Counts true values over keys 0 to size-1, which relies on the map being keyed by consecutive
     * positions as deselectAll and selectAll create them; e.g. {0:true, 1:false, 2:true} gives 2.
     */
    public static int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < isSelected.size(); i++) {
            if (((Boolean) isSelected.get(i)) == true) {
                count++;
            }
        }
        return count;
    }
    
    public static HashMap getSelectionMap() {
        return isSelected;
    }

    /**
     * Deselect All contacts
     */
    public void deselectAll() {
        for (int i = 0; i < getCount(); i++) {
            isSelected.put(i, false);
        }
        logDebug("getIsSelected size:" +isSelected.size());
    }

    /**
     * Select All contacts
     */
    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            isSelected.put(i, true);
        }
        logDebug("select All contacts");
    }

    @Override
    public int getCount() {
    	return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Item View Object
        ImportContactViewHolder holder = null;
        // A new row inflates the layout and caches its views in a holder stored as the view tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutId, null);
            holder = new ImportContactViewHolder(this);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_phoneNumber);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.candidate_cb_select);
            convertView.setTag(holder);
        } else {
            holder = (ImportContactViewHolder) convertView.getTag();
        }

        ContactEntry cEntry = (ContactEntry)this.contacts.get(position);
        holder.nameView.setText(cEntry.name);
        holder.numberView.setText(PhoneNumberUtils.formatNumber(cEntry.number));
        // Checkbox state is read from the selection map on every bind, so a recycled row does not
        // keep another row's tick.
        holder.checkBox.setChecked(((Boolean) isSelected.get(position)));
        
        // Looks up the number in the contacts provider's phone filter, with the number appended to
        // the URI as it is.
        Cursor phoneCursor = cr.query(Uri.parse("content://com.android.contacts/data/phones/filter/" + cEntry.number), null, null, null, null);
        // Row 0 never takes the provider lookup and always shows its stored photo or the default.
        if (phoneCursor.getCount() > 0 && position > 0) {
            phoneCursor.moveToFirst();
            Long contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            Uri uri2 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The tag records which contact URI this view is waiting for, and
            // ContactAvatarCallback compares it before setting the loaded bitmap. The default
            // avatar is shown until then.
            holder.avatarView.setTag(uri2.toString());
            holder.avatarView.setImageBitmap(photoDefPicRound);
            String photoId = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            // Without a PHOTO_ID no load is started, and the default avatar stays.
            if(photoId != null){
                FamilyApplication.imageLoader.loadImage(uri2.toString(), new ContactAvatarCallback(this, holder));
            }
        } else {
            // A stored photo shorter than two bytes is treated as absent, the same rule
            // ContactsCacheDatabase uses for has_photo.
            if (cEntry.photo != null && cEntry.photo.length > 1){
                photoPicRound = BitmapFactory.decodeByteArray(cEntry.photo, 0, cEntry.photo.length);
                photoPicRound = ImageUtil.toCircleBitmap(photoPicRound);                      
                holder.avatarView.setImageBitmap(photoPicRound);
            } else {
                holder.avatarView.setImageBitmap(photoDefPicRound);
            }
        }
        phoneCursor.close();
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
