package com.velvovik.cloud.gallery.touchwedgit;

/**
 * TODO
 */
public interface GalleryEvents {
}
