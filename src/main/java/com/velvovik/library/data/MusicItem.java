package com.velvovik.library.data;

/**
 * A audio file of the device's media store, as the camera backup reads it.
 */
public class MusicItem {

    private String path;
    private String dateModified;
    private long size;

    public MusicItem(String path, String dateModified, long size) {
        this.path = path;
        this.dateModified = dateModified;
        this.size = size;
    }
}
