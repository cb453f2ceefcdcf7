/*
 * Sorts task-list items. Nulls go last and non-Task objects are pushed toward the end. Incomplete
 * tasks always come before completed ones, and completed ones are ordered by most recent
 * completion. The remaining incomplete pairs are ordered by the mode chosen at construction: order
 * number, deadline, executor, tag, star, reversed-unset deadline or creation time. Several modes
 * share the deadline-then-creation helpers.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Task;

import java.util.Comparator;

/**
 * 待办排序方式
 */

public class MFTaskComparator implements Comparator<Object> {

    /**
     * Mode values for the constructor; any other value falls back to the orderNum ordering.
     */
    public static final int ORDER_BY_DEFAULT = 0;
    public static final int ORDER_BY_DEADLINE = 1;
    public static final int ORDER_BY_EXECUTOR = 2;
    public static final int ORDER_BY_TAG = 3;
    public static final int ORDER_BY_STAR = 4;
    public static final int ORDER_BY_TAG_DEADLINE = 5;
    public static final int ORDER_BY_CREATE = 6;

    private int orderBy = ORDER_BY_DEFAULT;

    public MFTaskComparator() {
    }

    public MFTaskComparator(int orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }

        // If either side is not a Task, the result is 1, so lhs is placed after rhs.
        if (!(lhs instanceof Task) || !(rhs instanceof Task)) {
            return 1;
        }

        Task lhsTask = (Task) lhs;
        Task rhsTask = (Task) rhs;

        // 完成的排在后面
        if (lhsTask.isComplete) {
            if (rhsTask.isComplete) {
                // When both are complete, the later completeTime sorts first; a completed task
                // always follows an incomplete one.
                return Long.compare(rhsTask.completeTime, lhsTask.completeTime);
            } else {
                return 1;
            }
        } else {
            if (rhsTask.isComplete) {
                return -1;
            }
        }

        int result;
        switch (orderBy) {
            case ORDER_BY_CREATE:
                result = compareCreateTime(lhsTask, rhsTask);  // 创建时间排序
                break;
            case ORDER_BY_DEADLINE:
                result = compareDeadlineThenCreateTime(lhsTask, rhsTask);
                break;
            case ORDER_BY_EXECUTOR:
                // Tasks with the same executor fall back to deadline and then creation time. When
                // both executors are set, the smaller executorId sorts first. An unset executor (0
                // or less) goes after a set one.
                if (lhsTask.executorId == rhsTask.executorId) { // 执行人是自己或一样时候由截止时间排序
                    result = compareDeadlineThenCreateTime(lhsTask, rhsTask);
                } else if (lhsTask.executorId > 0 && rhsTask.executorId > 0) {
                    result = lhsTask.executorId < rhsTask.executorId ? -1 : 1;
                } else {
                    result = lhsTask.executorId > 0 ? -1 : 1;
                }
                break;
            case ORDER_BY_TAG:  // 由截止时间、orderNum排序
                // Deadlines are compared raw, so an unset deadline (0 or less) sorts before every
                // set deadline; equal deadlines put higher orderNum first.
                if (lhsTask.deadline == rhsTask.deadline){
                    result = Long.compare(rhsTask.orderNum, lhsTask.orderNum);
                } else {
                    result = lhsTask.deadline - rhsTask.deadline > 0 ? 1 : -1;
                }
                break;
            case ORDER_BY_STAR:
                if (lhsTask.isStar == rhsTask.isStar) { // 都是星标事项或一样时候由截止时间排序
                    result = compareDeadlineThenCreateTime(lhsTask, rhsTask);
                } else {
                    // Starred tasks come before unstarred ones.
                    result = lhsTask.isStar ? -1 : 1;
                }
                break;
            case ORDER_BY_TAG_DEADLINE:
                // Like the deadline mode, except that tasks without a deadline come before those
                // with one.
                result = compareDeadlineThenCreateTimeVersa(lhsTask, rhsTask);
                break;
            default:
                // Higher orderNum comes first.
                result = Long.compare(rhsTask.orderNum, lhsTask.orderNum);
                break;
        }
        return result;
    }

    public int compareDeadlineThenCreateTime(Task lhs, Task rhs) {
        // Equal deadlines, or two unset ones (0 or less), put the newer createTime first. Two set
        // deadlines put the earlier one first. If only one is set, that task leads: with lhs 0 and
        // rhs 500, the result is 1, so rhs comes first.
        return lhs.deadline == rhs.deadline || (lhs.deadline <= 0 && rhs.deadline <= 0)
                ? Long.compare(rhs.createTime, lhs.createTime)
                : lhs.deadline > 0 && rhs.deadline > 0
                ? lhs.deadline > rhs.deadline ? 1 : -1
                : lhs.deadline <= 0 ? 1 : -1;
    }

    public int compareDeadlineThenCreateTimeVersa(Task lhs, Task rhs) {
        // Differs only in the mixed case, where the task without a deadline leads: with lhs 500
        // and rhs 0, the result is 1, so rhs comes first.
        return lhs.deadline == rhs.deadline || (lhs.deadline <= 0 && rhs.deadline <= 0)
                ? Long.compare(rhs.createTime, lhs.createTime)
                : lhs.deadline > 0 && rhs.deadline > 0
                ? lhs.deadline > rhs.deadline ? 1 : -1
                : lhs.deadline > 0 ? 1 : -1;
    }

    public int compareCreateTime(Task lhs, Task rhs) {
        // Newer createTime comes first.
        return Long.compare(rhs.createTime, lhs.createTime);
    }

    @Override
    public boolean equals(Object o) {
        // Never reports equality, even with itself; this does not affect ordering.
        return false;
    }
}
