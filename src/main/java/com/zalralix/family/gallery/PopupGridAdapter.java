/*
 * Binds a grid of Buddy entries inside a popup owned by a GalleryFragment, showing each buddy's
 * large avatar and display name. Tapping a photo records an outgoing touch for that buddy, shows a
 * heart on the tapped cell, closes the popup and plays a sound if enabled. It then scrolls and
 * locks the fragment's list, starts the heart animation and logs an event. The click handler reads
 * and writes the owner's fields directly, so the fragment must have set gridPopup, soundPool,
 * listView, heartView, heartAnimation and host before any item is tapped.
 */
package com.zalralix.family.gallery;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.provider.TouchDetailsContract;
import com.zalralix.family.xmpp.Buddy;
import com.wbtech.ums.UmsAgent;

import java.util.List;

final class PopupGridAdapter extends ArrayAdapter
{
    final GalleryFragment owner;

    public PopupGridAdapter(GalleryFragment galleryfragment, Context context, List list)
    {
        super(context, R.layout.popup_grid_item, list);
        owner = galleryfragment;
    }

    /**
     * Ids are just positions, so an id stays correct only while the list is not reordered.
     */
    public final long getItemId(int i)
    {
        return i;
    }

    public final View getView(final int i, View view, ViewGroup viewgroup)
    {
        // A recycled view is reused as is, and every field is rebound below, so no state from its
        // previous item remains.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.popup_grid_item, null);
        final Buddy buddy = (Buddy)getItem(i);
        ImageView imageview = (ImageView)view.findViewById(R.id.photo);
        TextView textview = (TextView)view.findViewById(R.id.name);
        imageview.setImageBitmap(buddy.getBigAvatar());
        textview.setText(buddy.getDisplayName());
        view.findViewById(R.id.photoLayout).setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // The buddy is fetched again by the captured position when the tap happens, not
                // when the view is bound.
                TouchDetailsContract.addOutgoingTouch(((Buddy)getItem(i)).userId);
                ((ImageView)view.findViewById(R.id.missYouHeart)).setVisibility(View.VISIBLE);
                // The popup can be absent, and then dismissing is skipped.
                if (owner.gridPopup != null)
                    owner.gridPopup.dismiss();
                // Sound id 1 is played at full volume on both channels, once, at normal rate.
                if (AppPreferences.isMissuSoundOn())
                    owner.soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
                (new Handler()).post(new Runnable() {

                    // Posted to the handler so the list is scrolled to the top and disabled after
                    // the current click has finished.
                    public final void run()
                    {
                        owner.listView.setSelection(0);
                        owner.listView.setEnabled(false);
                    }
                });
                // Sets the flag on the owner for the fragment's own code to act on; nothing in
                // this adapter reads it.
                owner.shinePending = true;
                owner.heartView.setVisibility(View.VISIBLE);
                owner.heartView.startAnimation(owner.heartAnimation);
                UmsAgent.onEvent(owner.host, "cg_ms");
            }
        });
        return view;
    }

    public final boolean hasStableIds()
    {
        return true;
    }



}
