/*
 * Carries one chat dialog between Android components through Parcelable: its name, id, subject,
 * summary, remark, update time, description, icon, type, avatar, counts, state, muted flag and
 * member list. writeToParcel and the Parcel constructor must keep the same field order, since a
 * Parcel is read back by position; CREATOR links that constructor to the framework. getAvatarUrl
 * hands the avatar to the image loader under the dialog image type.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.BaseData;
import com.velvovik.library.data.ImageLoadAble;

import java.util.ArrayList;

public class DialogData extends BaseData implements Parcelable, ImageLoadAble {
    private String name;
    private long dialogId;
    private String summary;
    private String remark;
    private long updateTime;
    private String description;
    private String icon;
    private String subject;
    private int type;
    private String avatar;
    private int unreadCount;
    private int messageCount;
    private int state;
    private boolean muted;
    private DialogMessageFileData messageFile;

    private ArrayList<DialogMemberData> members;

    public DialogData() {
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getDialogId() {
        return dialogId;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Stores the empty string back into the field, so later reads, and any parceling after this
     * call, see "" rather than null.
     */
    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubject() {
        return subject;
    }

    public ArrayList<DialogMemberData> getMembers() {
        return members;
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        if (avatar == null) {
            avatar = "";
        }
        return avatar;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format. Adding, removing or moving a field means making the same
     * change at the same position in the Parcel constructor, or every later value is read into the
     * wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(dialogId);
        dest.writeString(subject);
        dest.writeString(summary);
        dest.writeString(remark);
        dest.writeLong(updateTime);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeInt(type);
        dest.writeString(avatar);
        dest.writeInt(unreadCount);
        dest.writeInt(state);
        // writeList writes each member through its own Parcelable writer; reading it back needs
        // DialogMemberData's class loader, as the constructor passes.
        dest.writeList(members);
        dest.writeInt(messageCount);
        // The boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (muted ? 1 : 0));
    }

    protected DialogData(Parcel in) {
        name = in.readString();
        dialogId = in.readLong();
        subject = in.readString();
        summary = in.readString();
        remark = in.readString();
        updateTime = in.readLong();
        description = in.readString();
        icon = in.readString();
        type = in.readInt();
        avatar = in.readString();
        unreadCount = in.readInt();
        state = in.readInt();
        members = in.readArrayList(DialogMemberData.class.getClassLoader());
        messageCount = in.readInt();
        muted = in.readByte() != 0;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageType.DIALOG;
    }

    @Override
    public String getAvatarUrl() {
        return getAvatar();
    }

    public static final Creator<DialogData> CREATOR = new Creator<DialogData>() {
        public DialogData createFromParcel(Parcel source) {
            return new DialogData(source);
        }

        public DialogData[] newArray(int size) {
            return new DialogData[size];
        }
    };

    public int getState() {
        return state;
    }

    public DialogMessageFileData getMessageFile() {
        return messageFile;
    }
}
