/*
 * Binds a list of Buddy entries for a popup, showing each buddy's small avatar and display name.
 * The tv_state view in each row is always hidden. The owning GalleryFragment is stored but this
 * adapter never reads it. Row ids are positions.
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

final class PopupListAdapter extends ArrayAdapter
{
    final GalleryFragment owner;

    public PopupListAdapter(GalleryFragment galleryfragment, Context context, List list)
    {
        super(context, R.layout.popup_list_item, list);
        owner = galleryfragment;
    }

    public final long getItemId(int i)
    {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.popup_list_item, null);
        Buddy buddy = (Buddy)getItem(i);
        ImageView imageview = (ImageView)view.findViewById(R.id.photo);
        TextView textview = (TextView)view.findViewById(R.id.name);
        // Hidden on every bind, so a recycled row never shows a state it had before.
        view.findViewById(R.id.tv_state).setVisibility(View.GONE);
        imageview.setImageBitmap(buddy.getSmallAvatar());
        textview.setText(buddy.getDisplayName());
        return view;
    }

    public final boolean hasStableIds()
    {
        return true;
    }

}
