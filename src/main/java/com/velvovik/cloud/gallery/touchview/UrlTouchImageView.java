package com.velvovik.cloud.gallery.touchview;

/**
 * TODO
 */
public class UrlTouchImageView {
}
