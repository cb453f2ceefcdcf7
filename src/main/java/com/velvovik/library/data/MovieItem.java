package com.velvovik.library.data;

/**
 * A video file of the device's media store, as the camera backup reads it.
 */
public class MovieItem {

    private String path;
    private String dateModified;
    private long size;

    public MovieItem(String path, String dateModified, long size) {
        this.path = path;
        this.dateModified = dateModified;
        this.size = size;
    }
}
