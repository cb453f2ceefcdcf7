/*
 * Orders manifests, with nulls last, by one of three modes chosen at construction. The default
 * mode puts higher orderNum first. The create-time mode puts newer manifests first. The manager
 * mode groups manifests by managerId and falls back to creation time within a group.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Manifest;

import java.util.Comparator;

public class FolderMfComparator implements Comparator<Manifest> {

    public static final int ORDER_BY_DEFAULT = 0;
    public static final int ORDER_BY_MANAGER = 1;
    public static final int ORDER_BY_CREATE_TIME = 2;

    /**
     * Any value other than the two named modes falls through to the orderNum ordering.
     */
    private int orderBy = ORDER_BY_DEFAULT;

    public FolderMfComparator() {
    }

    public FolderMfComparator(int orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public int compare(Manifest lhs, Manifest rhs) {
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }
        int result;
        switch (orderBy) {
            case ORDER_BY_CREATE_TIME:
                result = compareCreateTime(lhs, rhs);
                break;
            case ORDER_BY_MANAGER:
                // With the same managerId, the newest manifest comes first.
                if (lhs.managerId == rhs.managerId) { // 创建者是自己或一样时候由创建时间排序
                    result = compareCreateTime(lhs, rhs);
                } else if (lhs.managerId > 0 && rhs.managerId > 0) {
                    // When both managers are set, the smaller managerId sorts first.
                    result = lhs.managerId < rhs.managerId ? -1 : 1;
                } else {
                    // When only one manifest has a positive managerId, that one leads: with lhs 0
                    // and rhs 7, the result is 1, so rhs comes first.
                    result = lhs.managerId > 0 ? -1 : 1;
                }
                break;
            default:
                // Higher orderNum comes first: with lhs 9 and rhs 4, the result is -1.
                result = lhs.orderNum > rhs.orderNum ? -1 : (lhs.orderNum < rhs.orderNum ? 1 : 0);
                break;
        }
        return result;
    }

    public int compareCreateTime(Manifest lhs, Manifest rhs) {
        // Newer createTime comes first; equal times return 0.
        return lhs.createTime > rhs.createTime ? -1 : (lhs.createTime < rhs.createTime ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        // Reports inequality with every object, itself included; this affects only comparator
        // equality, not the sort.
        return false;
    }
}
