/*
 * Holds one download's record as plain public fields: its identity, source and target, byte
 * counts, status and routing values, all set at once by the constructor. Equality and hashing use
 * only id, so two records with the same id match in sets and maps whatever their other fields
 * hold. toString builds a multi-line dump for logging.
 */
package com.velvovik.cloud.net;

public class DownloadInfo {
    public long id;
    public String uri;
    public String fileName;
    public String mimeType;
    public String title;
    public int action;
    public int status;
    public int type;
    public long sequence;
    public long lastModify;
    public String filehash;
    public long currentBytes;
    public long totalBytes;
    public int priority;
    public String serverPath;
    public int mountId;
    public String hid;
    public int source;
    public String dialogId;

    /**
     * The parameter order differs from the field order: status and type come before lastModify,
     * and action comes after totalBytes. Callers must follow this signature, not the field list.
     */
    public DownloadInfo(long id, String uri, String fileName, String mimeType,
                        String title, int status, int type, long lastModify,
                        String filehash, long currentBytes, long totalBytes,
                        int action, String serverPath, int mountId, int priority,
                        String hid, long sequence, int source, String dialogId) {
        this.id = id;
        this.filehash = filehash;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.lastModify = lastModify;
        this.type = type;
        this.status = status;
        this.title = title;
        this.uri = uri;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.action = action;
        this.serverPath = serverPath;
        this.mountId = mountId;
        this.priority = priority;
        this.hid = hid;
        this.sequence = sequence;
        this.source = source;
        this.dialogId = dialogId;
    }

    @Override
    public String toString() {
        // The dump leaves out action, priority, sequence and source, and every entry ends with a
        // newline.
        String info = "";
        info += "mId is:" + id + "\n";
        info += "mFilehash is:" + filehash + "\n";
        info += "mTotalBytes is:" + totalBytes + "\n";
        info += "mCurrentBytes is:" + currentBytes + "\n";
        info += "mLastModify is:" + lastModify + "\n";
        info += "mType is:" + type + "\n";
        info += "mStatus is:" + status + "\n";
        info += "mTitle is:" + title + "\n";
        info += "mUri is:" + uri + "\n";
        info += "mMimeType is:" + mimeType + "\n";
        info += "mFileName is:" + fileName + "\n";
        info += "mServerPath is:" + serverPath + "\n";
        info += "mMountId is:" + mountId + "\n";
        info += "mHid is:" + hid + "\n";
        info += "mDialogId is:" + dialogId + "\n";
        return info;
    }

    @Override
    public boolean equals(Object o) {

        // instanceof is also false for null, so equals(null) returns false without a cast.
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo info = (DownloadInfo) o;
        return info.id == id;
    }


    @Override
    public int hashCode() {
        // This hashes the id the same way Long.hashCode does, which keeps it in step with equals:
        // records with equal ids give equal hashes, and id 5 hashes to 5.
        return new Long(id).hashCode();
    }
}
