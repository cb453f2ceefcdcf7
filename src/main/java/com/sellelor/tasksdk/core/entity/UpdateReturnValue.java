package com.sellelor.tasksdk.core.entity;

/**
 * 单条数据更新结果: 操作类型、数据uid与更新后的值
 */
public class UpdateReturnValue<T> {
    public byte action;
    public String uid;
    public T value;

    public UpdateReturnValue() {
    }

    public UpdateReturnValue(byte action, String uid, T value) {
        this.action = action;
        this.uid = uid;
        this.value = value;
    }

    @Override
    public String toString() {
        return "UpdateReturnValue{" +
                "action=" + action +
                ", uid='" + uid + '\'' +
                ", value=" + value +
                '}';
    }
}
