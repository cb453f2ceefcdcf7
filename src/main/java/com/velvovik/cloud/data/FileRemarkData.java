/*
 * Holds one remark on a file (author's member id and name, text, timestamp) and supplies that
 * member's avatar for image loading. Only memberId, content, dateline and author are parceled, in
 * the same order by writeToParcel and the Parcel constructor; avatarUrl and permissionList are not
 * carried across.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.OutIdEntity;

import java.util.ArrayList;

public class FileRemarkData extends BaseData implements Parcelable, OutIdEntity {

    private int memberId;
    private String avatarUrl = "";

    private String content;
    private long dateline;
    private String author;
    /**
     * Starts empty and is not parceled, so an unparceled remark has an empty list.
     */
    private ArrayList<String> permissionList = new ArrayList<>();

    public FileRemarkData() {
    }

    /**
     * Reads the four parceled fields in the order writeToParcel writes them; field initializers
     * still run, so avatarUrl starts empty here.
     */
    public FileRemarkData(Parcel in) {
        memberId = in.readInt();
        content = in.readString();
        dateline = in.readLong();
        author = in.readString();
    }

    /**
     * Returns null for every remark; no outside id is stored.
     */
    @Override
    public String getOutId() {
        return null;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberId);
        dest.writeString(content);
        dest.writeLong(dateline);
        dest.writeString(author);
    }

    public static final Creator<FileRemarkData> CREATOR = new Creator<FileRemarkData>() {

        public FileRemarkData createFromParcel(Parcel source) {
            return new FileRemarkData(source);
        }

        public FileRemarkData[] newArray(int size) {
            return new FileRemarkData[size];
        }

    };

    /**
     * The URL is formatted from YKConfig.MEMBER_AVATAR_URL_FORMAT and memberId on first use and then cached.
     * Because it is not parceled, it is rebuilt after unparceling.
     */
    public String buildAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = String.format(YKConfig.MEMBER_AVATAR_URL_FORMAT, memberId);
        }

        return avatarUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ImageLoadAble.ImageType getAvatarType() {
        return ImageLoadAble.ImageType.MEMBER;
    }

    @Override
    public String getAvatarUrl() {
        return buildAvatarUrl();
    }

}
