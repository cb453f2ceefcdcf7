/*
 * Describes a voice message, or a recording in progress, with file name, download URL, duration,
 * size and a thumbnail given as a URL or base64 text per mediaThumbType. recordState marks
 * recording, and mediaDownUrl doubles as the generic content URL. Parcelling appends recordState,
 * then the six media fields, after the base fields, and the Parcel constructor reads them back in
 * the same order.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.ImResources;

/**
 * 语音消息及录音消息
 *
 */
public class VoiceData extends BaseData {

    /**
     * The value 1 means recording in progress, as isRecording checks; any other value means not
     * recording.
     */
    public int recordState;

    /** 语音文件名 */
    public String mediaFileName;
    /** 语音文件下载地址 */
    public String mediaDownUrl;
    /** 语音时长 */
    public int mediaDuration;
    /** 语音缩略图类型 */
    public int mediaThumbType;
    /** 语音缩略图内容
     mediaThumbType  0：缩略图地址，1：base64 */
    public String mediaThumb;
    /** 语音文件大小 */
    public int mediaSize;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_voice_send_item : ImResources.layout.im_chat_voice_receive_item;
    }

    public boolean isRecording() {
        return recordState == 1;
    }

    @Override
    public String getDataContentUrl() {
        return mediaDownUrl;
    }

    @Override
    public void setDataContentUrl(String dataContentUrl) {
        // Logs the local id next to the new URL, then replaces mediaDownUrl, which
        // getDataContentUrl returns.
        AppLog.info(TAG, "set content url for localId: %s, url: %s", this.localId, dataContentUrl);
        this.mediaDownUrl = dataContentUrl;
    }

    @Override
    public boolean isSupportLongClickMenu(int operate) {
        // Codes 4 and 8 are always enabled, 6 only for a local temporary message and 7 only for my
        // own messages; any other code is off.
        boolean result;
        switch (operate) {
            case 4:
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
        // recordState goes first, so the Parcel constructor must read it before mediaFileName; any
        // change in order must be made on both sides.
        dest.writeInt(this.recordState);
        dest.writeString(this.mediaFileName);
        dest.writeString(this.mediaDownUrl);
        dest.writeInt(this.mediaDuration);
        dest.writeInt(this.mediaThumbType);
        dest.writeString(this.mediaThumb);
        dest.writeInt(this.mediaSize);
    }

    public VoiceData() {
    }

    protected VoiceData(Parcel in) {
        super(in);
        this.recordState = in.readInt();
        this.mediaFileName = in.readString();
        this.mediaDownUrl = in.readString();
        this.mediaDuration = in.readInt();
        this.mediaThumbType = in.readInt();
        this.mediaThumb = in.readString();
        this.mediaSize = in.readInt();
    }

    public static final Parcelable.Creator<VoiceData> CREATOR = new Parcelable.Creator<VoiceData>() {
        @Override
        public VoiceData createFromParcel(Parcel source) {
            return new VoiceData(source);
        }

        @Override
        public VoiceData[] newArray(int size) {
            return new VoiceData[size];
        }
    };

    @Override
    public String toString() {
        // Only characters 0 to 20 of mediaThumb reach the text, so a long base64 thumbnail stays
        // out of logs.
        return "VoiceData{" +
                "recordState=" + recordState +
                ", mediaFileName='" + mediaFileName + '\'' +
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
