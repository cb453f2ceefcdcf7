/*
 * Abstract base pairing a path with the kind of sync it belongs to; both are fixed by the
 * constructor and exposed read-only, and SyncType lists the upload and cache operations.
 */
package com.velvovik.cloud.data;

public abstract class ProgressSyncData {
    private SyncType syncType;
    private String path;

    public ProgressSyncData(String path, SyncType syncType) {
        this.path = path;
        this.syncType = syncType;
    }

    public String getPath() {
        return path;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    public enum SyncType {
        UPLOAD_FILE_LIST,
        UPLOAD_DIALOG_MESSAGE,
        CACHE_FILE_LIST,
        CACHE_RECEIVE_FILES,
        CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG,
        CACHE_SINGLE_RECEIVE_FILE_WITH_DIALOG,
    }


}
