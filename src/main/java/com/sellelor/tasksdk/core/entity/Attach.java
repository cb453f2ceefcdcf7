/*
 * Holds one attachment record read from JSON by Jackson, with locally kept fields (uid, taskUid,
 * isTemp, progress, state) marked JsonIgnore so only code sets them. The object also moves between
 * Android components as a Parcel. writeToParcel writes it and the protected constructor rebuilds
 * it through CREATOR, and both must keep one fixed field order. Equality and hashing use uid
 * alone, while the natural order sorts by createTime with the newest first. isCloudFile and
 * isFSFile classify the fileType byte, and getDownUrl hands that byte with fileUrl to FileHelper.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.util.FileHelper;

/**
 * @desc 附件
 */
public class Attach implements Parcelable, ILocal, Comparable<Attach> {
    /**
     * 评论数
     */
    @JsonProperty("comments_count")
    public int commentsCount;
    /**
     * 附件ID
     */
    @JsonIgnore
    public String uid;
    /**
     * 名称
     */
    @JsonProperty("file_name")
    public String fileName;
    /**
     * 文件缩略图URL地址
     */
    @JsonProperty("file_thumb")
    public String fileThumb;
    /**
     * 文件下载地址
     */
    @JsonProperty("file_info")
    public String fileUrl;
    /**
     * 文件内容类型
     */
    @JsonProperty("content_type")
    public byte contentType;
    /**
     * 文件大小(byte)
     */
    @JsonProperty("file_size")
    public long fileSize;
    /**
     * 文件类型(1:云盘文件, 0/2:FS文件)
     */
    @JsonProperty("file_type")
    public byte fileType;
    /**
     * 文件后缀名
     */
    @JsonProperty("file_suffix")
    public String fileSuffix;
    /**
     * 文件所属者ID
     */
    @JsonProperty("file_owner_id")
    public long fileOwner;
    /**
     * 文件所属者名称
     */
    @JsonProperty("file_owner_name")
    public String fileOwnerName;
    /**
     * 缩略图类型
     */
    @JsonProperty("file_thumb_type")
    public byte fileThumbType;
    /**
     * 音频时长
     */
    @JsonProperty("file_duration")
    public int fileDuration;
    /**
     * 任务UID
     */
    @JsonIgnore
    public String taskUid;
    /**
     * 附件上传创建时间
     */
    @JsonProperty("create_time")
    public long createTime;
    /**
     * 标记是否为临时附件
     */
    @JsonIgnore
    public boolean isTemp;
    /**
     * 上传/下载进度
     */
    @JsonIgnore
    public int progress;
    /**
     * 状态
     */
    @JsonIgnore
    public int state;

    public Attach() {
    }

    @Override
    public String getLocalID() {
        // Serves as the ILocal identifier. JSON never fills uid, so it stays null until setLocalID
        // or the Parcel constructor sets it.
        return uid;
    }

    @Override
    public void setLocalID(String localID) {
        uid = localID;
    }

    /**
     * 是否云盘文件
     * @return true: 云盘文件  false: 其他文件
     */
    public boolean isCloudFile() {
        return fileType == 1;
    }

    /**
     * 是否FS文件
     * @return  true: FS文件  false: 其他文件
     */
    public boolean isFSFile() {
        // A fileType other than 0, 1 or 2 makes both isCloudFile and isFSFile return false.
        return fileType == 0 || fileType == 2;
    }

    @Override
    public String toString() {
        return "Attach{" +
                "uid='" + uid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileThumb='" + fileThumb + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileType=" + contentType +
                ", fileSize=" + fileSize +
                ", fileType=" + fileType +
                ", fileSuffix='" + fileSuffix + '\'' +
                ", fileOwner=" + fileOwner +
                ", fileOwnerName='" + fileOwnerName + '\'' +
                ", fileThumbType=" + fileThumbType +
                ", fileDuration=" + fileDuration +
                ", taskUid='" + taskUid + '\'' +
                ", createTime=" + createTime +
                ", isTemp=" + isTemp +
                ", progress=" + progress +
                ", state=" + state +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in exactly the order the Parcel constructor reads them.
        // commentsCount is not written, so a copy rebuilt from a Parcel has commentsCount 0.
        dest.writeString(this.uid);
        dest.writeString(this.fileName);
        dest.writeString(this.fileThumb);
        dest.writeString(this.fileUrl);
        dest.writeByte(this.contentType);
        dest.writeLong(this.fileSize);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileSuffix);
        dest.writeLong(this.fileOwner);
        dest.writeString(this.fileOwnerName);
        dest.writeByte(this.fileThumbType);
        dest.writeInt(this.fileDuration);
        dest.writeString(this.taskUid);
        dest.writeLong(this.createTime);
        // The boolean goes out as the byte 1 or 0, and the constructor turns any nonzero byte back
        // into true.
        dest.writeByte(this.isTemp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.progress);
        dest.writeInt(this.state);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them, so a new field must be added at
     * the same place in both methods.
     */
    protected Attach(Parcel in) {
        this.uid = in.readString();
        this.fileName = in.readString();
        this.fileThumb = in.readString();
        this.fileUrl = in.readString();
        this.contentType = in.readByte();
        this.fileSize = in.readLong();
        this.fileType = in.readByte();
        this.fileSuffix = in.readString();
        this.fileOwner = in.readLong();
        this.fileOwnerName = in.readString();
        this.fileThumbType = in.readByte();
        this.fileDuration = in.readInt();
        this.taskUid = in.readString();
        this.createTime = in.readLong();
        this.isTemp = in.readByte() != 0;
        this.progress = in.readInt();
        this.state = in.readInt();
    }

    public static final Creator<Attach> CREATOR = new Creator<Attach>() {
        @Override
        public Attach createFromParcel(Parcel source) {
            return new Attach(source);
        }

        @Override
        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Attach)) return false;
        Attach attach = (Attach) o;
        // Only uid decides equality, so two records with the same uid and different names are
        // equal. uid must be non-null here or this throws NullPointerException, and hashCode below
        // has the same requirement.
        return uid.equals(attach.uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public int compareTo(Attach o) {
        // A null argument ranks after this object. A larger createTime sorts first: with this at
        // 200 and o at 100 the result is -1, so a sorted list runs from newest to oldest.
        if(o == null) return -1;
        return createTime < o.createTime ? 1 : (createTime == o.createTime ? 0 : -1);
    }

    public String getDownUrl() {
        // The address depends on fileType as well as fileUrl, and both are handed to
        // FileHelper.buildDownloadUrl.
        return FileHelper.buildDownloadUrl(fileType, fileUrl);
    }
}
