package com.sellelor.tasksdk.core.dao2;

/**
 * Labels are added by onlineId but removed by a separator String.
 */
public interface LabelDao {
    /**
     * 保存标签
     *
     * @param onlineId onlineId
     * @return int
     */
    int addLabel(String onlineId);

    /**
     * 删除标签
     *
     * @param separator separator
     * @return int
     */
    int removeLabel(String separator);
}
