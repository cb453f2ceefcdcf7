/*
 * Holds the metadata of a voice message (name, size, remote download key, type and duration). It
 * converts that metadata to JSON through JacksonUtil, to and from an Android Parcel, and from a
 * VoiceData via fromData. updateContentUrl replaces the key in place and getContentUrl returns it.
 * Voice has no thumbnail, so updateThumb only logs a warning.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * Message content for a voice clip, serialized to JSON with the keys below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceContent implements Parcelable, IContent {
    @JsonProperty("file_name")
    public String fileName; // 文件名称
    @JsonProperty("file_size")
    public int fileSize; // 文件大小（字节）
    @JsonProperty("file_info")
    public String fileInfo; // 远端文件下载key
    @JsonProperty("file_type")
    public byte fileType; // 文件类型
    @JsonProperty("file_duration")
    public int fileDuration; // 时长

    @Override
    public String toString() {
        return "VoiceContent{" + "fileName='" + fileName + '\'' + ", fileSize=" + fileSize + ", fileType='" + fileType
            + '\'' + ", fileInfo='" + fileInfo + '\'' + ", fileDuration=" + fileDuration + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There are no thumbnail fields, so only five values are written; the Parcel constructor
        // must read them back in this same order.
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileInfo);
        dest.writeInt(this.fileDuration);
    }

    /**
     * Jackson needs this no-argument constructor to deserialize; fromData also starts from it.
     */
    public VoiceContent() {
    }

    protected VoiceContent(Parcel in) {
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileType = in.readByte();
        this.fileInfo = in.readString();
        this.fileDuration = in.readInt();
    }

    public static final Creator<VoiceContent> CREATOR = new Creator<VoiceContent>() {
        @Override
        public VoiceContent createFromParcel(Parcel source) {
            return new VoiceContent(source);
        }

        @Override
        public VoiceContent[] newArray(int size) {
            return new VoiceContent[size];
        }
    };

    @Override
    public String toJson() {
        return JacksonUtil.serialize(this);
    }

    @Override
    public void updateContentUrl(byte fileType, String fileInfo) {
        // Key and type are replaced together after both are logged.
        AppLog.info(TAG, "fileType: %d, contentUrl: %s", fileType, fileInfo);
        this.fileInfo = fileInfo;
        this.fileType = fileType;
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        // Voice content has no thumbnail fields, so the arguments are only logged and nothing is
        // stored.
        AppLog.warn(TAG, "unexpected call not support method, thumbType: %d, thumb: %s", thumbType, thumb);
    }

    @Override
    public String getContentUrl() {
        return fileInfo;
    }

    /**
     * Copies name, size, download key and duration from VoiceData; fileType is set to 0, as in the
     * other media factories.
     */
    public static VoiceContent fromData(VoiceData data) {
        VoiceContent content = new VoiceContent();
        content.fileName = data.mediaFileName;
        content.fileSize = data.mediaSize;
        content.fileInfo = data.mediaDownUrl;
        content.fileDuration = data.mediaDuration;
        content.fileType = 0;
        return content;
    }
}
