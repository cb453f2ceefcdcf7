package com.sellelor.tasksdk.core.entity;

import java.util.Arrays;

/**
 * 批量更新结果: 操作类型、数据uid列表与更新后的值
 */
public class BatchReturnValue<T> {
    public byte action;
    public String[] uidArr;
    public T value;

    public BatchReturnValue() {
    }

    public BatchReturnValue(byte action, String[] uidArr, T value) {
        this.action = action;
        this.uidArr = uidArr;
        this.value = value;
    }

    @Override
    public String toString() {
        return "BatchReturnValue{" +
                "action=" + action +
                ", uidArr=" + Arrays.toString(uidArr) +
                ", value=" + value +
                '}';
    }
}
