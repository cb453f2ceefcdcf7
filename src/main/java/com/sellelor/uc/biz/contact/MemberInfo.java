package com.sellelor.uc.biz.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A member of a discussion or group, with the member's own settings for that group (rule,
 * reminder, do-not-disturb, top), as the group APIs return it.
 */
public class MemberInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    public int userId;
    public int joinTime;
    /** 0: in the group; 1: left. */
    public int joinState;
    public int rule;
    public int remindTime;
    public int disturb;
    public int top;
    public int remind;
    public int displayScope;
    /** 0: normal; 1: disabled. */
    public int memberStatus;
    /** 1 for the group's admin. */
    public int adminFlag;
    /** 2 for a member that joined through a tag. */
    public int memberType;
    public String name;
    public String office;
    public String email;
    public String avatarUrl;
    public String deptName;
    /** A placeholder cell of a member grid (add, delete, show all), not a member. */
    public boolean isEmpty;

    public MemberInfo() {
    }

    public MemberInfo(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The write order must match CREATOR's read order. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(userId);
        parcel.writeInt(joinTime);
        parcel.writeInt(joinState);
        parcel.writeInt(rule);
        parcel.writeInt(remindTime);
        parcel.writeInt(disturb);
        parcel.writeInt(top);
        parcel.writeInt(remind);
        parcel.writeInt(displayScope);
        parcel.writeInt(memberStatus);
        parcel.writeInt(adminFlag);
        parcel.writeInt(memberType);
        parcel.writeString(name);
        parcel.writeString(office);
        parcel.writeString(email);
        parcel.writeString(avatarUrl);
        parcel.writeString(deptName);
        parcel.writeInt(isEmpty ? 1 : 0);
    }

    public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel parcel) {
            MemberInfo info = new MemberInfo();
            info.userId = parcel.readInt();
            info.joinTime = parcel.readInt();
            info.joinState = parcel.readInt();
            info.rule = parcel.readInt();
            info.remindTime = parcel.readInt();
            info.disturb = parcel.readInt();
            info.top = parcel.readInt();
            info.remind = parcel.readInt();
            info.displayScope = parcel.readInt();
            info.memberStatus = parcel.readInt();
            info.adminFlag = parcel.readInt();
            info.memberType = parcel.readInt();
            info.name = parcel.readString();
            info.office = parcel.readString();
            info.email = parcel.readString();
            info.avatarUrl = parcel.readString();
            info.deptName = parcel.readString();
            info.isEmpty = parcel.readInt() == 1;
            return info;
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };

    @Override
    public String toString() {
        return "MemberInfo{userId=" + userId + ", joinState=" + joinState + ", memberStatus=" + memberStatus + "}";
    }
}
