/*
 * Holds the metadata of a file message (remote download key, name, size, type, thumbnail, duration
 * and suffix) and moves it between three forms: JSON through JacksonUtil, an Android Parcel
 * through writeToParcel and the Parcel constructor, and an object built from a CloudFileData by
 * fromCloudFileData. After creation, updateContentUrl and updateThumb overwrite the key and
 * thumbnail in place, and getContentUrl hands the stored key back. Jackson and the factory both
 * read and write the public fields directly.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.JsonUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * Message content for a file, serialized to JSON with the keys below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileContent implements Parcelable, IContent {
    @JsonProperty("file_id")
    public long fileId; // 文件ID
    @JsonProperty("file_name")
    public String fileName; // 文件名称
    @JsonProperty("file_size")
    public int fileSize; // 文件大小（字节）
    @JsonProperty("file_info")
    public String fileInfo; // 远端文件下载key
    @JsonProperty("file_type")
    public byte fileType; // 文件类型
    @JsonProperty("file_thumb")
    public String fileThumb; // 文件缩略图
    @JsonProperty("file_thumb_type")
    public byte fileThumbType; // 缩略图类型
    @JsonProperty("file_duration")
    public int fileDuration; // 时长
    @JsonProperty("file_suffix")
    public String fileSuffix; // 文件后缀

    @Override
    public String toString() {
        return "FileContent{" + "fileName='" + fileName + '\'' + ", fileSize=" + fileSize + ", fileInfo='" + fileInfo
            + '\'' + ", fileThumb='" + fileThumb + '\'' + ", fileThumbType='" + fileThumbType + '\'' + ", fileDuration="
            + fileDuration + ", fileType=" + fileType + ", fileSuffix='" + fileSuffix + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one;
        // reordering, adding or removing a write without the matching read shifts every later
        // field.
        dest.writeLong(this.fileId);
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeString(this.fileInfo);
        dest.writeString(this.fileThumb);
        dest.writeByte(this.fileThumbType);
        dest.writeInt(this.fileDuration);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileSuffix);
    }

    /**
     * This no-argument constructor is what Jackson uses to build an instance from JSON, and
     * fromCloudFileData uses it too.
     */
    public FileContent() {
    }

    protected FileContent(Parcel in) {
        this.fileId = in.readLong();
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileInfo = in.readString();
        this.fileThumb = in.readString();
        this.fileThumbType = in.readByte();
        this.fileDuration = in.readInt();
        this.fileType = in.readByte();
        this.fileSuffix = in.readString();
    }

    public static final Creator<FileContent> CREATOR = new Creator<FileContent>() {
        @Override
        public FileContent createFromParcel(Parcel source) {
            return new FileContent(source);
        }

        @Override
        public FileContent[] newArray(int size) {
            return new FileContent[size];
        }
    };

    @Override
    public String toJson() {
        return JacksonUtil.serialize(this);
    }

    @Override
    public void updateContentUrl(byte fileType, String fileInfo) {
        // Both values are logged before being stored, and the previous type and key are simply
        // replaced.
        AppLog.info(TAG, "fileType: %d, contentUrl: %s", fileType, fileInfo);
        this.fileType = fileType;
        this.fileInfo = fileInfo;
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        AppLog.info(TAG, "thumbType: %d, thumb: %s", thumbType, thumb);
        this.fileThumbType = thumbType;
        this.fileThumb = thumb;
    }

    @Override
    public String getContentUrl() {
        return fileInfo;
    }

    /**
     * data.fileUrl is treated as a JSON string: filename and filesize are read out of it, while
     * the whole string is kept as fileInfo. fileId, the thumbnail fields and fileDuration keep
     * their defaults of 0 or null.
     */
    public static FileContent fromCloudFileData(CloudFileData data) {
        FileContent content = new FileContent();
        content.fileName = JsonUtils.getStringValue(data.fileUrl, "filename");
        // The size is read from the JSON as a string and then converted, so a value of "2048"
        // becomes 2048.
        content.fileSize = StringUtils2.stringToInt(JsonUtils.getStringValue(data.fileUrl, "filesize"));
        content.fileInfo = data.fileUrl;
        // File contents built here get type 1, while the media factories in this package set 0.
        content.fileType = 0x1;
        // The suffix is taken from the parsed name, so it depends on the filename key being
        // present in the JSON.
        content.fileSuffix = FileUtils2.getFileExtension(content.fileName);
        return content;
    }
}
