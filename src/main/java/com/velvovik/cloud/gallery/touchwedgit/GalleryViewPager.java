package com.velvovik.cloud.gallery.touchwedgit;

/**
 * TODO
 */
public class GalleryViewPager {
}
