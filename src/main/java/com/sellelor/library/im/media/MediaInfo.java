/*
 * Holds the metadata of one media item. equals and hashCode use only mediaId, so list lookups
 * treat two instances with the same id as one item, whatever their path or name.
 */
package com.sellelor.library.im.media;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Description: 媒体信息<br>
 */
public class MediaInfo implements Serializable {
    private static final long serialVersionUID = 7999628373459918624L;

    public String fileName;     //文件名
    public int duration;        //时长
    public long size;           //文件大小
    public String path;         //文件路径
    public int mediaId;         //媒体ID
    public int mediaType;       //媒体类型
    /**
     * transient keeps the bitmap out of serialization, and the weak reference lets it be
     * reclaimed, so the field or its referent can be null.
     */
    public transient WeakReference<Bitmap> thumbnail;   //缩略图

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MediaInfo other = (MediaInfo) obj;
        if (this.mediaId != other.mediaId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return mediaId;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "fileName='" + fileName + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", data='" + path + '\'' +
                ", id=" + mediaId +
                ", mediaType=" + mediaType +
                '}';
    }
}
