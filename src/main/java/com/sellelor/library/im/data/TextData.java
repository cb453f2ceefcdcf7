/*
 * Represents a plain text chat message whose layout depends on whether the message is from me.
 * Parcelling writes the base fields, then the text, and the Parcel constructor reads them back in
 * that order.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.library.im.ImResources;

/**
 * 普通文本消息
 *
 */
public class TextData extends BaseData implements Parcelable {

    public CharSequence msgContent;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? ImResources.layout.im_chat_text_send_item : ImResources.layout.im_chat_text_receive_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // String.valueOf stores a null msgContent as the text "null", and only the plain
        // characters of a styled CharSequence are kept; reading back gives a String.
        dest.writeString(String.valueOf(this.msgContent));
    }

    @Override
    public String toString() {
        return "TextData{" +
                "msgContent=" + msgContent +
                "} " + super.toString();
    }

    protected TextData(Parcel in) {
        super(in);
        this.msgContent = in.readString();
    }

    public TextData() {
    }

    public static final Creator<TextData> CREATOR = new Creator<TextData>() {
        @Override
        public TextData createFromParcel(Parcel source) {
            return new TextData(source);
        }

        @Override
        public TextData[] newArray(int size) {
            return new TextData[size];
        }
    };

    @Override
    public boolean isSupportLongClickMenu(int operate) {
        // Codes 1, 2, 8 and 9 are always enabled, 6 only for a local temporary message and 7 only
        // for my own messages; all other codes are off.
        boolean result;
        switch (operate) {
            case 1:
            case 2:
            case 8:
            case 9:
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
    public int describeContents() {
        return 0;
    }
}
