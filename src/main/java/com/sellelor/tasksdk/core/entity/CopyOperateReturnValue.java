package com.sellelor.tasksdk.core.entity;

import java.util.Arrays;

/**
 * 任务复制/移动结果: 操作类型、任务uid列表、是否关联原任务及目标清单名称
 */
public class CopyOperateReturnValue {
    public byte action;
    public String[] uidArr;
    public boolean isRelevance;
    public String newMfName;

    public CopyOperateReturnValue() {
    }

    public CopyOperateReturnValue(byte action, String[] uidArr, boolean isRelevance, String newMfName) {
        this.action = action;
        this.uidArr = uidArr;
        this.isRelevance = isRelevance;
        this.newMfName = newMfName;
    }

    @Override
    public String toString() {
        return "CopyOperateReturnValue{" +
                "action=" + action +
                ", uidArr=" + Arrays.toString(uidArr) +
                ", isRelevance=" + isRelevance +
                ", newMfName='" + newMfName + '\'' +
                '}';
    }
}
