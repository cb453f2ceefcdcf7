/*
 * Plain data holder for one file entry: numeric id, name, outId, hash, revision, thumbnail URL,
 * size and modified time, all set only by the full constructor. Only outId, thumbnail URL, size
 * and modified time have getters.
 */
package com.velvovik.library.data;

public class FileItem {

    private int id;
    private String name;
    private String outId;
    private String hash;
    private String revision;
    private String thumbnailUrl;
    private long size;
    private long modifiedTime;

    /**
     * Leaves every field at its default value: null strings and zero numbers.
     */
    public FileItem() {

    }

    public FileItem(int id, String name, String outId, String hash,
                    String revision, String thumbnailUrl, long size,
                    long modifiedTime) {
        this.id = id;
        this.name = name;
        this.outId = outId;
        this.hash = hash;
        this.revision = revision;
        this.thumbnailUrl = thumbnailUrl;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    public String getOutId() {
        return outId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

}
