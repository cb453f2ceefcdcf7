package com.sellelor.tasksdk.core.entity;

/**
 * 清单相关通知的解析结果
 */
public class MFNotify {
    public long mfId;
    public String mfName;
    public boolean mfIsDeleted;
    public String taskName;

    @Override
    public String toString() {
        return "MFNotify{" +
                "mfId=" + mfId +
                ", mfName='" + mfName + '\'' +
                ", mfIsDeleted=" + mfIsDeleted +
                ", taskName='" + taskName + '\'' +
                '}';
    }
}
