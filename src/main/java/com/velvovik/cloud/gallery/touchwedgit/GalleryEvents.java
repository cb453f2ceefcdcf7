package com.velvovik.cloud.gallery.touchwedgit;

/**
 * Events of the image gallery.
 */
public interface GalleryEvents {

    interface OnPageSelectedListener {
        void onPageSelected(int position);
    }
}
