package com.velvovik.cloud.data;

/**
 * A local file or folder offered for upload (file pickers, picture confirm, gallery of local
 * pictures), with its checked state.
 */
public class FileItem {

    private String name;
    private long size;
    private String path;
    private boolean directory;
    private long modifiedTime;
    private boolean checked;
    private boolean isNew;
    private boolean parentItem;

    public FileItem() {
    }

    public FileItem(String name, long size, String path, boolean directory, long modifiedTime) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.directory = directory;
        this.modifiedTime = modifiedTime / 1000L;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return directory;
    }

    /** Seconds (the constructor takes File.lastModified's milliseconds). */
    public long getModifiedTime() {
        return modifiedTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Marks an entry just added (a new recording or photo). */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /** The ".." entry of a listing. */
    public boolean isParentItem() {
        return parentItem;
    }
}
