/*
 * Serializable video attachment of a subtask, with source and thumbnail URLs, duration,
 * description, creation time and capture location.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

/**
 * 广播通知视频附件
 */
public class BBSVideo implements Serializable
{
    public String uid;

    public String fileId;

    /** 视频资源url */
    public String src;

    /** 缩略图url */
    public String thumb;

    /** 时长 */
    public int duration;

    /** 视频描述 */
    public String description;

    /**
     * 创建时间
     */
    public long createTime;

    /** 地址 */
    public String address;

    /**
     * Coordinates default to 0.0 when never set, so a real 0,0 cannot be told apart from an absent
     * location.
     */
    public double latitude;
    public double longitude;

    @Override
    public String toString() {
        // Leaves out fileId and thumb, so two videos differing only there print alike.
        return "BBSVideo{" +
                "uid='" + uid + '\'' +
                ", src='" + src + '\'' +
                ", duration=" + duration +
                ", description='" + description + '\'' +
                ", createTime=" + createTime +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
