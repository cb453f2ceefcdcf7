package com.velvovik.library.data;

/**
 * An image of the device's media store, as the camera backup reads it.
 */
public class ImageItem {

    private int id;
    private String title;
    private String uriPath;
    private String displayName;
    private String mimeType;
    private String fileDate;
    private long fileSize;
    private long dateline;

    public ImageItem(int id, String title, String uriPath, String displayName, String mimeType,
                     String fileDate, long fileSize, long dateline) {
        this.id = id;
        this.title = title;
        this.uriPath = uriPath;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.fileDate = fileDate;
        this.fileSize = fileSize;
        this.dateline = dateline;
    }

    public String getUriPath() {
        return uriPath;
    }

    /** The media store's date_modified (seconds, as text). */
    public String getFileDate() {
        return fileDate;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The media store's datetaken. */
    public long getDateline() {
        return dateline;
    }
}
