package com.zalralix.family.assistant.contacts;

import android.graphics.Bitmap;

import com.zalralix.family.account.ImageUtil;

final class ContactAvatarCallback extends com.a.a.b.f.d {

    final ContactViewHolder2 holder;
    final ImportContactsAdapter owner;

    ContactAvatarCallback(ImportContactsAdapter owner, ContactViewHolder2 holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void a(String url, Bitmap bitmap) {
        if(holder.avatarView.getTag().equals(url)){
            owner.photoPicRound = ImageUtil.toCircleBitmap(bitmap);
            holder.avatarView.setImageBitmap(owner.photoPicRound);
        }
    }
}
