/*
 * Holds the metadata of a video message (name, size, remote download key, type, thumbnail and
 * duration). It converts that metadata to JSON through JacksonUtil, to and from an Android Parcel,
 * and from a VideoData via fromData. updateContentUrl and updateThumb replace the key and
 * thumbnail in place after the object exists, and getContentUrl returns the stored key.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * Message content for a video, serialized to JSON with the keys below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoContent implements Parcelable, IContent {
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

    @Override
    public String toString() {
        return "VideoContent{" + "fileName='" + fileName + '\'' + ", fileSize=" + fileSize + ", fileType='" + fileType
            + '\'' + ", fileInfo='" + fileInfo + '\'' + ", fileThumb='" + fileThumb + '\'' + ", fileThumbType='"
            + fileThumbType + '\'' + ", fileDuration=" + fileDuration + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, size, type, info, thumb, thumb type, duration) must match the
        // reads in the Parcel constructor one for one; duration comes last in both.
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileInfo);
        dest.writeString(this.fileThumb);
        dest.writeByte((byte)this.fileThumbType);
        dest.writeInt(this.fileDuration);
    }

    /**
     * Jackson needs this no-argument constructor to deserialize; fromData also starts from it.
     */
    public VideoContent() {
    }

    protected VideoContent(Parcel in) {
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileType = in.readByte();
        this.fileInfo = in.readString();
        this.fileThumb = in.readString();
        this.fileThumbType = in.readByte();
        this.fileDuration = in.readInt();
    }

    public static final Creator<VideoContent> CREATOR = new Creator<VideoContent>() {
        @Override
        public VideoContent createFromParcel(Parcel source) {
            return new VideoContent(source);
        }

        @Override
        public VideoContent[] newArray(int size) {
            return new VideoContent[size];
        }
    };

    @Override
    public String toJson() {
        return JacksonUtil.serialize(this);
    }

    @Override
    public void updateContentUrl(byte fileType, String fileInfo) {
        AppLog.info(TAG, "fileType: %d, contentUrl: %s", fileType, fileInfo);
        // Type and key are replaced together after both are logged.
        this.fileType = fileType;
        this.fileInfo = fileInfo;
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        AppLog.info(TAG, "thumbType: %d, thumb: %s", thumbType, thumb);
        this.fileThumbType = thumbType;
        // The thumbnail is stored as given here, so unlike fromData no encoding is applied on this
        // path.
        this.fileThumb =  thumb;
    }

    /**
     * Copies name, size, download key, duration and thumb type from VideoData and sets fileType to
     * 0.
     */
    public static VideoContent fromData(VideoData data) {
        VideoContent content = new VideoContent();
        content.fileName = data.mediaFileName;
        content.fileSize = data.mediaSize;
        content.fileInfo = data.mediaDownUrl;
        content.fileDuration = data.mediaDuration;
        // The thumb type is narrowed to a byte, keeping only the low 8 bits; a value of 300, for
        // example, would become 44.
        content.fileThumbType = (byte)data.mediaThumbType;
        content.fileType = 0;
        // A Base64 thumbnail is passed through StringUtils2.urlEncode before storage, while other
        // thumbnails are stored unchanged, so the format of fileThumb depends on isBase64Thumb.
        if (data.isBase64Thumb()) {
            content.fileThumb = StringUtils2.urlEncode(data.mediaThumb);
        } else {
            content.fileThumb = data.mediaThumb;
        }
        return content;
    }

    @Override
    public String getContentUrl() {
        return fileInfo;
    }
}
