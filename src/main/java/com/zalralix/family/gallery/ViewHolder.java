/*
 * Holds one gallery cell's thumbnail and selection-mark views, plus the adapter that created them.
 */
package com.zalralix.family.gallery;

import android.widget.ImageView;

public final class ViewHolder {
    final GalleryAdapter owner;
    ImageView selectedMark;
    ImageView thumbnail;

    public ViewHolder(GalleryAdapter owner) {
        this.owner = owner;
    }
}
