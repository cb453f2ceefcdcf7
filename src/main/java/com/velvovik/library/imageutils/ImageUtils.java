package com.velvovik.library.imageutils;

/**
 * TODO
 */
public class ImageUtils {
}
