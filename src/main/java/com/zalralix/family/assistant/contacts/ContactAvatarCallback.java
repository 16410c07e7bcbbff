/*
 * Receives the result of an asynchronous avatar load for one list row and turns it into a circular
 * bitmap. It applies the bitmap only if the row's avatar view is still tagged with the URI that
 * was requested.
 */
package com.zalralix.family.assistant.contacts;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalralix.family.account.ImageUtil;

final class ContactAvatarCallback extends SimpleImageLoadingListener {

    final ImportContactViewHolder holder;
    final ImportContactsAdapter owner;

    ContactAvatarCallback(ImportContactsAdapter owner, ImportContactViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onLoadingComplete(String url, View view, Bitmap bitmap) {
        // Rows are recycled, so a load that finishes after the view was rebound to another contact
        // is dropped here.
        if(holder.avatarView.getTag().equals(url)){
            owner.photoPicRound = ImageUtil.toCircleBitmap(bitmap);
            holder.avatarView.setImageBitmap(owner.photoPicRound);
        }
    }
}
