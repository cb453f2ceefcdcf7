package com.velvovik.library.imageutils;

/**
 * TODO
 */
public interface ImageLoader {
}
