/*
 * Parcelable description of a board post: author, ids, title, board and site, category, avatar,
 * creation time, state flags and a link. The protected constructor and writeToParcel must read and
 * write the fields in the same order and with the same types, because a Parcel is read back by
 * position. Android rebuilds the object through CREATOR, which calls that constructor. Each
 * boolean travels as one byte.
 */
package com.sellelor.uc.biz.appcenter;

import android.os.Parcel;
import android.os.Parcelable;

public class BBSContent implements Parcelable
{
    public int userId;/*发布人*/
    public int bbsId;/*主键*/
    public String title;/*标题*/
    public String boardName;/*板块名称*/
    public int boardId;/*板块id*/
    public int siteId;/*站点id*/
    public String category;/*分类*/
    public String avatar;/*发布人头像*/
    public long created;/*创建时刻*/
    public boolean isDeleted;/*是否已删除*/
    public boolean commentEnabled;/*是否允许评论*/
    /**
     * Objects made with the no-arg constructor start with true; a parceled copy takes whatever
     * byte was written instead.
     */
    public boolean isAuth = true;
    public boolean isBrowser;
    public String link;

    public BBSContent(){

    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field to only one side shifts
     * every later value, so an extra int written after bbsId would make title read the wrong
     * bytes.
     */
    protected BBSContent(Parcel in)
    {
        this.userId = in.readInt();
        this.bbsId = in.readInt();
        this.title = in.readString();
        this.boardName = in.readString();
        this.boardId = in.readInt();
        this.siteId = in.readInt();
        this.category = in.readString();
        this.avatar = in.readString();
        this.created = in.readLong();
        // Any nonzero byte reads as true; writeToParcel only ever writes 0 or 1.
        this.isDeleted = in.readByte() != 0;
        this.commentEnabled = in.readByte() != 0;
        this.isAuth = in.readByte() != 0;
        this.isBrowser = in.readByte() !=0;
        this.link = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(userId);
        dest.writeInt(bbsId);
        dest.writeString(title);
        dest.writeString(boardName);
        dest.writeInt(boardId);
        dest.writeInt(siteId);
        dest.writeString(category);
        dest.writeString(avatar);
        dest.writeLong(created);
        dest.writeByte(isDeleted ? (byte) 1 : (byte) 0);
        dest.writeByte(commentEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(isAuth ? (byte) 1 : (byte) 0);
        dest.writeByte(isBrowser ? (byte) 1: (byte)0);
        dest.writeString(link);
    }

    @Override
    public int describeContents()
    {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<BBSContent> CREATOR = new Creator<BBSContent>()
    {
        @Override
        public BBSContent createFromParcel(Parcel in)
        {
            return new BBSContent(in);
        }

        @Override
        public BBSContent[] newArray(int size)
        {
            return new BBSContent[size];
        }
    };

    @Override
    public String toString()
    {
        return "BBSContent{" + "userId=" + userId + ", bbsId=" + bbsId + ", title='" + title + '\'' + ", boardName='" + boardName + '\'' + ", boardId=" + boardId + ", siteId=" + siteId + ", category='" + category + '\'' + ", avatar='" + avatar + '\'' + ", created=" + created + ", isDeleted=" + isDeleted + ", commentEnabled=" + commentEnabled + ", isAuth=" + isAuth + ", isBrowser=" + isBrowser + ", link='"+ link+ '\'' +'}';
    }
}
