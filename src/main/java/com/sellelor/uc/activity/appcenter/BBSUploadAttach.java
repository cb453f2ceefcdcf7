/*
 * Serializable record of one attachment upload: where the file is, its progress and result, and
 * the metadata sent once it is stored. Two instances are equal when their uid matches, so lookups
 * and removals made with another instance of the same upload find the saved one.
 */
package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.biz.appcenter.BBSSubTask;

import java.io.Serializable;

public class BBSUploadAttach implements Serializable {

    public BBSSubTask subTask;   //所属子任务

    /**
     * Generated once per instance and never reassigned here; equals and hashCode depend on it
     * alone.
     */
    public String uid = FileNameUtil.generateName();
    public int index;
    public int size;
    public int duration;
    public String localPath;
    public String downUrl;
    public String address;  //地点
    public double longitude;    //经度
    public double latitude;    //纬度
    /**
     * Defaults to update and is sent as the action in the submitted video JSON.
     */
    public String action = "update"; // 行为
    public String attachId;
    public long subTaskId;
    public int resultCode;
    public int percent;
    public String type;
    public String thumb;
    public String desc;
    public boolean isLastFailed;

    @Override
    public String toString() {
        return "BBSUploadAttach{" +
                "subTask=" + subTask +
                ", uid='" + uid + '\'' +
                ", index=" + index +
                ", size=" + size +
                ", duration=" + duration +
                ", localPath='" + localPath + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", address='" + address + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", action='" + action + '\'' +
                ", attachId='" + attachId + '\'' +
                ", subTaskId=" + subTaskId +
                ", resultCode=" + resultCode +
                ", percent=" + percent +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                ", isLastFailed=" + isLastFailed +
                '}';
    }

    /**
     * Only uid is compared, so differences in progress, path or result are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof BBSUploadAttach))
            return false;
        BBSUploadAttach pic = (BBSUploadAttach) obj;
        return this.uid.equals(pic.uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
