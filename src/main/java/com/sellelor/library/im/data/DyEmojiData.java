/*
 * Message content for a dynamic emoji, holding a type, a path with its path type, a package id and
 * an index. The content URL getter is not overridden, so getDataContentUrl logs a warning and
 * returns null. ChatViewHelper.createItemView has no branch for this type. Long-click support adds
 * type 2 on top of BaseData's rules.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.library.im.ImResources;

/**
 * Desction: 动态表情聊天消息内容
 */
public class DyEmojiData extends BaseData {
    public int type;
    public String path;
    public int pathType;
    public String packageId;
    public String emIndex;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_dyemoji_send_item : ImResources.layout.im_chat_dyemoji_receive_item;
    }

    public DyEmojiData() {
    }

    @Override
    public boolean isSupportLongClickMenu(int menuType) {
        boolean isSupport = false;
        // Type 2 is always on and 6, 7 and 8 come from BaseData. Types 1 and 3, which the image
        // and file types support, are off here.
        switch (menuType) {
            case 2: {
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
        // The five emoji fields follow BaseData's in this exact order, and the parcel constructor
        // reads them the same way.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.path);
        dest.writeInt(this.pathType);
        dest.writeString(this.packageId);
        dest.writeString(this.emIndex);
    }

    /**
     * Reads the emoji fields only after BaseData's, mirroring writeToParcel; any mismatch would
     * shift every later value.
     */
    protected DyEmojiData(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.path = in.readString();
        this.pathType = in.readInt();
        this.packageId = in.readString();
        this.emIndex = in.readString();
    }

    public static final Parcelable.Creator<DyEmojiData> CREATOR = new Parcelable.Creator<DyEmojiData>() {
        @Override
        public DyEmojiData createFromParcel(Parcel source) {
            return new DyEmojiData(source);
        }

        @Override
        public DyEmojiData[] newArray(int size) {
            return new DyEmojiData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
