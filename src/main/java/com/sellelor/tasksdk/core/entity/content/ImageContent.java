/*
 * Holds the metadata of an image message (name, size, remote download key, type and thumbnail). It
 * converts that metadata to JSON through JacksonUtil, to and from an Android Parcel, and from an
 * ImageData via fromData. updateContentUrl and updateThumb replace the key and thumbnail in place,
 * and getContentUrl returns the stored key.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * Message content for an image, serialized to JSON with the keys below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageContent implements Parcelable, IContent {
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

    @Override
    public String toString() {
        return "ImageContent{" + "fileName='" + fileName + '\'' + ", fileSize=" + fileSize + ", fileType='" + fileType
            + '\'' + ", fileInfo='" + fileInfo + '\'' + ", fileThumb='" + fileThumb + '\'' + ", fileThumbType='"
            + fileThumbType + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (name, size, type, info, thumb, thumb type) differs from
        // FileContent's and must match the Parcel constructor exactly; otherwise every later field
        // is read from the wrong position.
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileInfo);
        dest.writeString(this.fileThumb);
        dest.writeByte((byte)this.fileThumbType);
    }

    /**
     * Jackson needs this no-argument constructor to deserialize; fromData also starts from it.
     */
    public ImageContent() {
    }

    protected ImageContent(Parcel in) {
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileType = in.readByte();
        this.fileInfo = in.readString();
        this.fileThumb = in.readString();
        this.fileThumbType = in.readByte();
    }

    public static final Creator<ImageContent> CREATOR = new Creator<ImageContent>() {
        @Override
        public ImageContent createFromParcel(Parcel source) {
            return new ImageContent(source);
        }

        @Override
        public ImageContent[] newArray(int size) {
            return new ImageContent[size];
        }
    };

    @Override
    public String toJson() {
        return JacksonUtil.serialize(this);
    }

    @Override
    public void updateContentUrl(byte fileType, String fileInfo) {
        // Type and key are replaced together after both are logged.
        AppLog.info(TAG, "fileType: %d, contentUrl: %s", fileType, fileInfo);
        this.fileType = fileType;
        this.fileInfo = fileInfo;
    }

    @Override
    public String getContentUrl() {
        return fileInfo;
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        // The thumbnail and its type are stored exactly as given.
        AppLog.info(TAG, "thumbType: %d, thumb: %s", thumbType, thumb);
        this.fileThumbType = thumbType;
        this.fileThumb = thumb;
    }

    /**
     * Maps ImageData's media fields onto the JSON fields and sets fileType to 0.
     */
    public static ImageContent fromData(ImageData data) {
        ImageContent content = new ImageContent();
        content.fileName = data.mediaFileName;
        content.fileSize = data.mediaSize;
        content.fileInfo = data.mediaDownUrl;
        // The thumb type is narrowed to a byte, so only the low 8 bits survive; a value of 300,
        // for example, would become 44.
        content.fileThumbType = (byte)data.mediaThumbType;
        content.fileType = 0;
        if (data.isBase64Thumb()){
            content.fileThumb = data.mediaThumb;
        }else{
            content.fileThumb = data.mediaThumb;
        }
        return content;
    }
}
