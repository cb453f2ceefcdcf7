/*
 * Holds a system notice text, shown with one notice layout whatever the sender, and parcelled as
 * the base fields followed by that text.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.library.im.ImResources;

/**
 * 系统通知消息
 */
public class NoticeData extends BaseData {
    public CharSequence msgContent;

    public NoticeData() {
    }

    @Override
    public int getContentLayoutResId() {
        return ImResources.layout.im_chat_notice_item;
    }

    @Override
    public boolean isSupportLongClickMenu(int operate) {
        // Every operation code returns false, so notices offer no long-press menu entries.
        boolean result;
        switch (operate) {
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // String.valueOf stores a null msgContent as the text "null", and only the plain
        // characters of a styled CharSequence are kept.
        dest.writeString(String.valueOf(this.msgContent));
    }

    protected NoticeData(Parcel in) {
        super(in);
        this.msgContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NoticeData> CREATOR = new Parcelable.Creator<NoticeData>() {
        @Override
        public NoticeData createFromParcel(Parcel source) {
            return new NoticeData(source);
        }

        @Override
        public NoticeData[] newArray(int size) {
            return new NoticeData[size];
        }
    };
}
