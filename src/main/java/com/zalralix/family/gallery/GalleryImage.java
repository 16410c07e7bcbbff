/*
 * Holds one MediaStore image's file path and its selection flag.
 */
package com.zalralix.family.gallery;

public final class GalleryImage {

    public String path;

    public boolean selected = false;

    public GalleryImage() {
    }
}
