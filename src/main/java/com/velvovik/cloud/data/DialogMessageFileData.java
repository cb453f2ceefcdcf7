/*
 * Describes one file attached to a chat message, built either from a JSON object
 * (DialogMessageData.setFileJson calls fromJson once per array element) or from a FileData, and
 * carried between components as a Parcelable. Image loaders reach it through getAvatarUrl, which
 * lazily builds and caches a thumbnail URL in displayText. Permission properties are kept as raw
 * JSON and parsed into a PropertyData only when first requested.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.util.FileNameUtils;

import org.json.JSONObject;

public class DialogMessageFileData implements Parcelable, ImageLoadAble {
    private int mountId;
    private String hash;
    private String fileName;
    private String fileHash;
    private String hashId;
    private int dir;
    private long fileSize;
    private String fullPath;
    private String propertyJson;
    private PropertyData property;
    private int status;
    private String displayText;
    private long timestamp = 0;

    public DialogMessageFileData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. The parsed PropertyData itself is not carried, only
     * propertyJson, so getProperty rebuilds it on demand.
     */
    public DialogMessageFileData(Parcel in) {
        mountId = in.readInt();
        hash = in.readString();
        fileName = in.readString();
        fileHash = in.readString();
        hashId = in.readString();
        displayText = in.readString();
        dir = in.readInt();
        fileSize = in.readLong();
        fullPath = in.readString();
        status = in.readInt();
        propertyJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Missing keys fall back to the org.json defaults of empty strings for text and 0 for numbers,
     * so a file without "mount_id" gets mountId 0. propertyJson and displayText are left unset.
     * Returns null only when the object itself is null.
     */
    public static DialogMessageFileData fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        DialogMessageFileData fileData = new DialogMessageFileData();
        fileData.setFileHash(jsonObject.optString("filehash"));
        fileData.setFileName(jsonObject.optString("filename"));
        fileData.setHash(jsonObject.optString("hash"));
        fileData.setHashId(jsonObject.optString("hid"));
        fileData.setMountId(jsonObject.optInt("mount_id"));
        fileData.setDir(jsonObject.optInt("dir"));
        fileData.setFileSize(jsonObject.optLong("filesize"));
        fileData.setFullPath(jsonObject.optString("fullpath"));
        fileData.setStatus(jsonObject.optInt("status"));

        return fileData;
    }

    /**
     * Built on first call from the YKConfig.thumbnailUrlFormat pattern and then cached. A value that came
     * through a Parcel is reused as is. Later changes to hash, fileHash, fileName or mountId do
     * not rebuild it.
     */
    public String getDisplayText() {
        if (TextUtils.isEmpty(displayText)) {
            // The four values fill the format's placeholders in this order, with the file name
            // passed through FileNameUtils.encode first. An empty string counts as unset just like
            // null, so it is rebuilt.
            displayText = String.format(YKConfig.thumbnailUrlFormat, hash, fileHash,
                    FileNameUtils.encode(fileName), mountId);
        }
        return displayText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes displayText as it stands, which is null if getDisplayText was never called; the
        // receiving copy then builds it on first use.
        dest.writeInt(mountId);
        dest.writeString(hash);
        dest.writeString(fileName);
        dest.writeString(fileHash);
        dest.writeString(hashId);
        dest.writeString(displayText);
        dest.writeInt(dir);
        dest.writeLong(fileSize);
        dest.writeString(fullPath);
        dest.writeInt(status);
        dest.writeString(propertyJson);
    }

    public static final Creator<DialogMessageFileData> CREATOR = new Creator<DialogMessageFileData>() {
        @Override
        public DialogMessageFileData createFromParcel(Parcel source) {
            return new DialogMessageFileData(source);
        }

        @Override
        public DialogMessageFileData[] newArray(int size) {
            return new DialogMessageFileData[size];
        }
    };

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getHashId() {
        return hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public PropertyData getProperty() {
        // Parsed once and cached; while propertyJson is null or empty this returns null on every
        // call. propertyJson has no setter, so within this class only the Parcel constructor fills
        // it.
        if (property == null && !TextUtils.isEmpty(propertyJson)) {
            property = PropertyData.fromBasicPermissions(propertyJson);
        }
        return property;
    }

    public String getPropertyJson() {
        return propertyJson;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static DialogMessageFileData fromFileData(FileData fileData) {
        // fileData must not be null. hashId comes from getExtra and fullPath from getDirPath,
        // while status and propertyJson keep their defaults of 0 and null.
        DialogMessageFileData dialogMessageFileData = new DialogMessageFileData();
        dialogMessageFileData.setMountId(fileData.getMountId());
        dialogMessageFileData.setHash(fileData.getHash());
        dialogMessageFileData.setFileName(fileData.getFileName());
        dialogMessageFileData.setFileHash(fileData.getFileHash());
        dialogMessageFileData.setHashId(fileData.getExtra());
        dialogMessageFileData.setFileSize(fileData.getFileSize());
        dialogMessageFileData.setDir(fileData.getDir());
        dialogMessageFileData.setFullPath(fileData.getDirPath());
        return dialogMessageFileData;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageType.FILE;
    }

    @Override
    public String getAvatarUrl() {
        // Uses the thumbnail URL as the avatar, so calling this builds and caches displayText.
        return getDisplayText();
    }


}
