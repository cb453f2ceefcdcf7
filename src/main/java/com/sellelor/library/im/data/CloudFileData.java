/*
 * Message content for a cloud file: name, download address, thumbnail kind and data, size and
 * suffix. The layout depends on whether the current user sent the message. getDataContentUrl
 * exposes fileUrl, which ChatFileUtil uses to locate the local copy. setDataContentUrl is not
 * overridden, so setting a content URL only logs a warning and leaves fileUrl unchanged.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.library.im.ImResources;

/**
 * Desction: 云文件聊天类型消息内容
 */
public class CloudFileData extends BaseData {
    public String fileName;
    public String fileUrl;
    public int fileThumbType;
    public String fileThumb;
    public int fileSize;
    public String fileSuffix;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_cloudfile_send_item : ImResources.layout.im_chat_cloudfile_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return fileUrl;
    }

    public CloudFileData() {
    }

    @Override
    public boolean isSupportLongClickMenu(int menuType) {
        boolean isSupport = false;
        // Types 2 and 3 are always supported. Everything else goes to BaseData, so 6, 7 and 8
        // follow its rules and all other types are off.
        switch (menuType) {
            case 2: {
                isSupport = true;
            }
            break;

            case 3: {
                isSupport = true;
            }
            break;

            default:
                isSupport = super.isSupportLongClickMenu(menuType);
                break;

        }
        return isSupport;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super is called first so the shared fields come before these six. The parcel constructor
        // reads them back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeString(this.fileUrl);
        dest.writeInt(this.fileThumbType);
        dest.writeString(this.fileThumb);
        dest.writeInt(this.fileSize);
        dest.writeString(this.fileSuffix);
    }

    protected CloudFileData(Parcel in) {
        // The base fields must be read first, matching writeToParcel; the file fields follow in
        // the order they were written.
        super(in);
        this.fileName = in.readString();
        this.fileUrl = in.readString();
        this.fileThumbType = in.readInt();
        this.fileThumb = in.readString();
        this.fileSize = in.readInt();
        this.fileSuffix = in.readString();
    }

    public static final Parcelable.Creator<CloudFileData> CREATOR = new Parcelable.Creator<CloudFileData>() {
        @Override
        public CloudFileData createFromParcel(Parcel source) {
            return new CloudFileData(source);
        }

        @Override
        public CloudFileData[] newArray(int size) {
            return new CloudFileData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
