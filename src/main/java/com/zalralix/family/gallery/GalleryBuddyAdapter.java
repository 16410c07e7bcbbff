/*
 * Supplies the buddy cells for CustomGalleryActivity's buddy grid, each showing a buddy's large
 * avatar and display name from the given list. The selected icon follows the owner's buddyGrid
 * checked state, so the owner calls notifyDataSetChanged after each check change. Item ids equal
 * positions and are declared stable, which lets getCheckedItemIds report checks whose values the
 * owner casts back to positions.
 */
package com.zalralix.family.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.R;
import com.zalralix.family.xmpp.Buddy;

import java.util.List;

final class GalleryBuddyAdapter extends ArrayAdapter {

    public GalleryBuddyAdapter(final CustomGalleryActivity customGalleryActivity, final Context context, final List objects) {
        super(context, R.layout.custom_gallery_titlebar_item, objects);
        this.owner = customGalleryActivity;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so layout params on the layout's root are not applied;
            // recycled views are reused and their children reset below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_gallery_titlebar_item, null);
        }

        final Buddy buddy = (Buddy) getItem(position);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.photo);
        final TextView t_name = (TextView) convertView.findViewById(R.id.name);
        final View selectedIcon = convertView.findViewById(R.id.selected_icon);
        imageView.setImageBitmap(buddy.getBigAvatar());
        t_name.setText(buddy.getDisplayName());
        // Relies on owner.buddyGrid being set, which holds because this adapter is only built
        // outside single pick.
        if (this.owner.buddyGrid.isItemChecked(position)) {
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    final CustomGalleryActivity owner;

}
