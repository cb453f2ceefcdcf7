package com.sellelor.tasksdk.core.entity;

import java.util.List;

/**
 * 含有子项的分组实体(如文件夹中的清单)
 */
public interface IParent<T> {
    List<T> getChildList();

    void setChildList(List<T> childList);

    boolean isChildEmpty();

    T getChild(int index);

    int getChildCount();

    T remove(int index);

    boolean remove(T item);

    T getChildById(String id);

    void insert(T item);
}
