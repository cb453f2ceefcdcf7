package com.velvovik.library.views;

/**
 * TODO
 */
public class ImageTransformation {
}
