package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 成员(联系人)信息, 对应表 member
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Member implements Parcelable {
    @JsonProperty("user_id")
    public long userId;
    @JsonProperty("user_account")
    public String userAccount;
    @JsonProperty("user_name")
    public String userName;
    @JsonProperty("name_pinyin")
    public String namePinyin;
    @JsonProperty("avatar_url")
    public String avatarUrl;
    @JsonProperty("email")
    public String email;
    @JsonProperty("mobile")
    public String mobile;
    @JsonProperty("site_id")
    public int siteId;
    @JsonProperty("custom_code")
    public String customCode;
    @JsonProperty("dept_name")
    public String deptName;
    @JsonProperty("position")
    public String position;
    @JsonIgnore
    public boolean isTop;   // 是否置顶

    public Member() {
    }

    protected Member(Parcel in) {
        userId = in.readLong();
        userAccount = in.readString();
        userName = in.readString();
        namePinyin = in.readString();
        avatarUrl = in.readString();
        email = in.readString();
        mobile = in.readString();
        siteId = in.readInt();
        customCode = in.readString();
        deptName = in.readString();
        position = in.readString();
        isTop = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(userAccount);
        dest.writeString(userName);
        dest.writeString(namePinyin);
        dest.writeString(avatarUrl);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeInt(siteId);
        dest.writeString(customCode);
        dest.writeString(deptName);
        dest.writeString(position);
        dest.writeByte((byte) (isTop ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Member)) return false;
        return userId == ((Member) o).userId;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public String toString() {
        return "Member{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                '}';
    }
}
