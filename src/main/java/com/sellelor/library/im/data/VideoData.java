/*
 * Describes a video chat message: file name, download URL, duration, size and a thumbnail that
 * mediaThumbType marks as either a URL or base64 text. The download URL serves as the generic
 * content URL, so getDataContentUrl and setDataContentUrl read and replace it. Parcelling appends
 * the six media fields after the base fields, and the Parcel constructor must read them in exactly
 * that order.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.ImResources;

/**
 * 视频消息
 *
 */
public class VideoData extends BaseData {

    /** 视频文件名 */
    public String mediaFileName;
    /** 视频文件下载地址 */
    public String mediaDownUrl;
    /** 视频时长 */
    public int mediaDuration;
    /** 视频缩略图类型 */
    public int mediaThumbType;
    /** 视频缩略图内容
     mediaThumbType  0：缩略图地址，1：base64 */
    public String mediaThumb;
    /** 视频文件大小 */
    public int mediaSize;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_video_send_item : ImResources.layout.im_chat_video_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return this.mediaDownUrl;
    }

    @Override
    public void setDataContentUrl(String dataContentUrl) {
        // Logs the local id next to the new URL, then replaces mediaDownUrl, which
        // getDataContentUrl returns.
        AppLog.info(TAG, "set content url: localId: %s, url: %s", this.localId, dataContentUrl);
        this.mediaDownUrl = dataContentUrl;
    }

    @Override
    public boolean isSupportLongClickMenu(int operate) {
        // Codes 2, 3 and 8 are always enabled, 6 only for a local temporary message and 7 only for
        // my own messages; any other code is off.
        boolean result;
        switch (operate) {
            case 2:
            case 3:
            case 8:
                result = true;
                break;
            case 6:
                result = isLocalTempMsg();
                break;
            case 7:
                result = isFromMe();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This field order must match the Parcel constructor; swapping two writes of the same kind
        // would silently mix up values instead of failing.
        dest.writeString(this.mediaFileName);
        dest.writeString(this.mediaDownUrl);
        dest.writeInt(this.mediaDuration);
        dest.writeInt(this.mediaThumbType);
        dest.writeString(this.mediaThumb);
        dest.writeInt(this.mediaSize);
    }

    public VideoData() {
    }

    protected VideoData(Parcel in) {
        super(in);
        this.mediaFileName = in.readString();
        this.mediaDownUrl = in.readString();
        this.mediaDuration = in.readInt();
        this.mediaThumbType = in.readInt();
        this.mediaThumb = in.readString();
        this.mediaSize = in.readInt();
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    public boolean isURLThumb() {
        // A mediaThumbType other than 0 or 1 makes both isURLThumb and isBase64Thumb false.
        return this.mediaThumbType == 0;
    }

    public boolean isBase64Thumb() {
        return this.mediaThumbType == 1;
    }

    @Override
    public String toString() {
        // Only characters 0 to 20 of mediaThumb are passed on, which keeps a long base64 thumbnail
        // out of the text.
        return "VideoData{" +
                "mediaFileName='" + mediaFileName + '\'' +
                ", mediaDownUrl='" + mediaDownUrl + '\'' +
                ", mediaDuration=" + mediaDuration +
                ", mediaThumbType=" + mediaThumbType +
                ", mediaThumb='" + StringUtils2.substring(mediaThumb,0,20) + '\'' +
                ", mediaSize=" + mediaSize +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
