package com.sellelor.tasksdk.core.dao2;

/**
 * Settings are saved as one byte array. Clearing and resetting are separate operations.
 */
public interface SettingDao {
    /**
     * 保存设置
     *
     * @param setting 设置
     * @return int
     */
    int startPullSync(byte[] setting);

    /**
     * 判断设置是否可用
     *
     * @return boolean
     */
    boolean isLoading();

    /**
     * 获取设置数量
     *
     * @return int
     */
    int startDataSync();

    /**
     * 清除设置
     *
     * @return int
     */
    int startPushSync();

    /**
     * 重置设置
     *
     * @return int
     */
    int startFullSync();
}
