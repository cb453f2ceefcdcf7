/*
 * Message content for an ordinary file: name, address, thumbnail kind and data, size and suffix.
 * fileUrl is both read and replaced through the content URL getter and setter, so ChatFileUtil and
 * any caller swapping the address work on the same field. isSupportLongClickMenu handles every
 * case itself without deferring to BaseData. Types 2, 3 and 8 are always on, 7 only for own
 * messages, 6 only for local temporary ones, and nothing else. The parcel holds the BaseData
 * fields and then the six file fields.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;

/**
 * Desction: 文件聊天类型消息内容
 */
public class FileData extends BaseData {
    public String fileName;
    public String fileUrl;
    public int fileThumbType;
    public String fileThumb;
    public int fileSize;
    public String fileSuffix;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_file_send_item : ImResources.layout.im_chat_file_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return fileUrl;
    }

    @Override
    public void setDataContentUrl(String contentUrl) {
        AppLog.info(TAG, "set content url: localId: %s, url: %s", localId, contentUrl);
        // After this call getDataContentUrl returns the new value. ChatFileUtil then treats it as
        // local if it is a file path, and otherwise maps it to a download location.
        this.fileUrl = contentUrl;
    }

    public FileData() {
    }

    @Override
    public boolean isSupportLongClickMenu(int menuType) {
        boolean isSupport = false;
        // The answers for 6, 7 and 8 match BaseData but are written out here, so a change to
        // BaseData's rules does not reach this class.
        switch (menuType) {
            case 2: {
                isSupport = true;
            }
            break;

            case 3: {
                isSupport = true;
            }
            break;

            case 6: {
                isSupport = isLocalTempMsg();
            }
            break;

            case 7: {
                isSupport = isFromMe();
            }
            break;

            case 8: {
                isSupport = true;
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
        // super is called first so the shared fields precede the six file fields; the constructor
        // reads them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeString(this.fileUrl);
        dest.writeInt(this.fileThumbType);
        dest.writeString(this.fileThumb);
        dest.writeInt(this.fileSize);
        dest.writeString(this.fileSuffix);
    }

    protected FileData(Parcel in) {
        super(in);
        this.fileName = in.readString();
        this.fileUrl = in.readString();
        this.fileThumbType = in.readInt();
        this.fileThumb = in.readString();
        this.fileSize = in.readInt();
        this.fileSuffix = in.readString();
    }

    public static final Parcelable.Creator<FileData> CREATOR = new Parcelable.Creator<FileData>() {
        @Override
        public FileData createFromParcel(Parcel source) {
            return new FileData(source);
        }

        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
