/*
 * Message content for an image: file name, download address, thumbnail kind and data, and size.
 * mediaDownUrl backs both the content URL getter and setter, so ChatFileUtil finds the local copy
 * from it and callers can replace the address. mediaThumbType decides how mediaThumb is read.
 * Long-click type 1 is supported by this class and by no other type shown.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.ImResources;

/**
 * Desction: 图片聊天类型消息内容
 */
public class ImageData extends BaseData {
    public String mediaFileName;
    public String mediaDownUrl;
    public int mediaThumbType;
    public String mediaThumb;
    public int mediaSize;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_image_send_item : ImResources.layout.im_chat_image_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return mediaDownUrl;
    }

    @Override
    public void setDataContentUrl(String contentUrl) {
        AppLog.info(TAG, "set content url: localId: %s, url: %s", localId, contentUrl);
        // Replacing the address also changes what ChatFileUtil resolves: a local file path is used
        // directly, and anything else is mapped to a download location.
        this.mediaDownUrl = contentUrl;
    }

    public ImageData() {

    }

    public boolean isURLThumb() {
        // mediaThumbType 0 means a URL thumbnail and 1 a Base64 one. Any other value makes both
        // checks false.
        return mediaThumbType == 0;
    }

    public boolean isBase64Thumb() {
        return mediaThumbType == 1;
    }

    @Override
    public boolean isSupportLongClickMenu(int menuType) {
        boolean isSupport = false;
        // Types 1, 2, 3 and 8 are always on, 7 only for own messages, and 6 only when msgState is
        // 0; the rest are false. For example, a sent image still at msgState 0 gives true for 6
        // and 7, while a received one gives false for 7.
        switch (menuType) {
            case 1: {
                isSupport = true;
            }
            break;

            case 2: {
                isSupport = true;
            }
            break;

            case 3: {
                isSupport = true;
            }
            break;

            case 8: {
                isSupport = true;
            }
            break;

            case 7: {
                isSupport = isFromMe();
            }
            break;

            case 6: {
                isSupport = isLocalTempMsg();
            }
            break;

            default:
                isSupport = false;
                break;

        }
        return isSupport;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super is called first so the shared fields precede the five image fields; the
        // constructor reads them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mediaFileName);
        dest.writeString(this.mediaDownUrl);
        dest.writeInt(this.mediaThumbType);
        dest.writeString(this.mediaThumb);
        dest.writeInt(this.mediaSize);
    }

    protected ImageData(Parcel in) {
        super(in);
        this.mediaFileName = in.readString();
        this.mediaDownUrl = in.readString();
        this.mediaThumbType = in.readInt();
        this.mediaThumb = in.readString();
        this.mediaSize = in.readInt();
    }

    @Override
    public String toString() {
        return "ImageData{" +
                "mediaFileName='" + mediaFileName + '\'' +
                ", mediaDownUrl='" + mediaDownUrl + '\'' +
                ", mediaThumbType=" + mediaThumbType +
                ", mediaThumb='" + StringUtils2.substring(mediaThumb, 0, 20) + '\'' +
                ", mediaSize=" + mediaSize +
                '}' + " " + super.toString();
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
