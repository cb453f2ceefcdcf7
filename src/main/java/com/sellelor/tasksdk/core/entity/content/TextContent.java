/*
 * Holds a text message: the plain text, its type, an optional style string and the ids of
 * mentioned users. It can be converted to JSON via JacksonUtil and to and from an Android Parcel.
 * fromText and fromData both build instances with type 1. The URL and thumbnail methods of the
 * shared interface do not apply to text, so they only log a warning.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.data.TextData;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.Arrays;

/**
 * Message content for text, serialized to JSON with the keys below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TextContent implements Parcelable, IContent {
    @JsonProperty("text_type")
    public byte type; // 文本类型
    @JsonProperty("text")
    public String text; // 明文
    @JsonProperty("text_style")
    public String textStyle; // 文本风格
    @JsonProperty("at_user_ids")
    public long[] atUserIds; // 被@的用户id列表

    @Override
    public String toString() {
        return "TextContent{" + "type=" + type + ", text='" + text + '\'' + ", textStyle='" + textStyle + '\''
            + ", atUserIds=" + Arrays.toString(atUserIds) + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read back in this same order: type, text, style, then ids.
        dest.writeByte(this.type);
        dest.writeString(this.text);
        dest.writeString(this.textStyle);
        // writeLongArray records a null array so that createLongArray reads back null, keeping a
        // missing mention list distinct from an empty one.
        dest.writeLongArray(this.atUserIds);
    }

    public TextContent() {
    }

    protected TextContent(Parcel in) {
        this.type = in.readByte();
        this.text = in.readString();
        this.textStyle = in.readString();
        this.atUserIds = in.createLongArray();
    }

    public static final Creator<TextContent> CREATOR = new Creator<TextContent>() {
        @Override
        public TextContent createFromParcel(Parcel source) {
            return new TextContent(source);
        }

        @Override
        public TextContent[] newArray(int size) {
            return new TextContent[size];
        }
    };

    @Override
    public String toJson() {
        return JacksonUtil.serialize(this);
    }

    /**
     * The caller's array is stored by reference, not copied, so later changes to it show up here;
     * textStyle stays null.
     */
    public static TextContent fromText(String text, long[] atUserIds) {
        TextContent content = new TextContent();
        content.text = text;
        content.type = 1;
        content.atUserIds = atUserIds;
        return content;
    }

    public static TextContent fromData(TextData data) {
        TextContent content = new TextContent();
        // msgContent is converted with String.valueOf, and atUsers is shared by reference as in
        // fromText.
        content.text = String.valueOf(data.msgContent);
        content.type = 1;
        content.atUserIds = data.atUsers;
        return content;
    }

    @Override
    public void updateContentUrl(byte fileType, String fileInfo) {
        // Text has no remote file, so the arguments are only logged and no field changes.
        AppLog.warn(TAG, "unexpected call not support method: fileType: %d, contentUrl: %s", fileType, fileInfo);
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        AppLog.warn(TAG, "unexpected call not support method: thumbType: %d, thumb: %s", thumbType, thumb);
    }

    @Override
    public String getContentUrl() {
        // Callers must handle null here, since text carries no content URL.
        AppLog.warn(TAG, "unexpected call not support method");
        return null;
    }
}
