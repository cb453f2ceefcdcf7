package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Task;

import java.util.Comparator;

/**
 * 时间视图中的任务排序: 截止时间早的在前, 没有截止时间的在后, 截止时间相同按创建时间排序
 */
public class MFTimeTaskComparator implements Comparator<Task> {

    @Override
    public int compare(Task lhs, Task rhs) {
        long l = lhs.deadline > 0 ? lhs.deadline : Long.MAX_VALUE;
        long r = rhs.deadline > 0 ? rhs.deadline : Long.MAX_VALUE;
        if (l != r) {
            return l < r ? -1 : 1;
        }
        return lhs.createTime < rhs.createTime ? -1 : (lhs.createTime == rhs.createTime ? 0 : 1);
    }
}
