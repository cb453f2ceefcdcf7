/*
 * Represents a dialog participant, with member id, join time, avatar URL and name, that can cross
 * Android components as a Parcelable and feed the image loader as a member avatar. It is built
 * empty, from a MemberData (copying the id, avatar URL and name but not the join time), or from a
 * Parcel. writeToParcel and the Parcel constructor share one field order: id, join time, avatar
 * URL, name.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.OutIdEntity;

public class DialogMemberData implements Parcelable, OutIdEntity {
    private int memberId;
    private long joinTime;
    private String logUrl;
    private String name;

    public DialogMemberData() {
    }

    /**
     * Reads only three getters; joinTime keeps its default of 0.
     */
    public DialogMemberData(MemberData data) {
        this.memberId = data.getMemberId();
        this.logUrl = data.getLogUrl();
        this.name = data.getName();
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public String getLogUrl() {
        // When no URL is set, one is built from YKConfig.MEMBER_AVATAR_URL_FORMAT formatted with memberId, and
        // it is cached in logUrl.
        if(TextUtils.isEmpty(logUrl)){
            logUrl = String.format(YKConfig.MEMBER_AVATAR_URL_FORMAT, memberId);
        }
        return logUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getOutId() {
        return "";
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ImageType getAvatarType() {
        return ImageLoadAble.ImageType.MEMBER;
    }

    @Override
    public String getAvatarUrl() {
        return getLogUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.memberId);
        dest.writeLong(this.joinTime);
        // The raw field is written, not getLogUrl's result, so a lazily built URL travels only if
        // getLogUrl ran beforehand. Otherwise null is written, and the receiving copy rebuilds the
        // URL on its first read.
        dest.writeString(this.logUrl);
        dest.writeString(this.name);
    }

    protected DialogMemberData(Parcel in) {
        this.memberId = in.readInt();
        this.joinTime = in.readLong();
        this.logUrl = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<DialogMemberData> CREATOR = new Parcelable.Creator<DialogMemberData>() {
        @Override
        public DialogMemberData createFromParcel(Parcel source) {
            return new DialogMemberData(source);
        }

        @Override
        public DialogMemberData[] newArray(int size) {
            return new DialogMemberData[size];
        }
    };
}
