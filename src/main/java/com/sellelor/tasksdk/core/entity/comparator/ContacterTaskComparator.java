/*
 * Orders a contact's tasks with nulls last. In the completed group, tasks are sorted by ascending
 * completion time. In the other group, they are sorted by ascending deadline, with ties broken by
 * ascending creation time.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Task;

import java.util.Comparator;

public class ContacterTaskComparator implements Comparator<Task> {

    /**
     * Fixed at construction; picks which of the two orderings compare applies.
     */
    private boolean forComplete;   // 是否为已完成分组

    public ContacterTaskComparator(boolean forComplete) {
        this.forComplete = forComplete;
    }

    @Override
    public int compare(Task lhs, Task rhs) {
        // A null element sorts after any non-null element.
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }
        int result;
        if (forComplete) {
            result = compareCompleteTask(lhs, rhs);
        } else {
            result = compareTask(lhs, rhs);
        }
        return result;
    }

    private int compareCompleteTask(Task lhs, Task rhs) {
        // Uses the sign of the difference, so earlier completions come first: 100 against 300
        // gives -200 and returns -1.
        final long completeTime = lhs.completeTime - rhs.completeTime;
        return completeTime > 0 ? 1 : (completeTime < 0 ? -1 : 0);
    }

    private int compareTask(Task lhs, Task rhs) {
        // 截止时间 -> 创建时间
        int result = -1;
        if (lhs.deadline != rhs.deadline) {
            // Deadlines are compared as raw numbers, so a deadline of 0 or less sorts before every
            // positive deadline.
            result = lhs.deadline - rhs.deadline < 0 ? -1 : 1;
        } else {
            result = Long.compare(lhs.createTime, rhs.createTime);
        }
        return result;
    }
}
