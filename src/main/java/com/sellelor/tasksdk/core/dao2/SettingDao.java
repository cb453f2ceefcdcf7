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
    int saveSettings(byte[] setting);

    /**
     * 判断设置是否可用
     *
     * @return boolean
     */
    boolean isSettingsEnabled();

    /**
     * 获取设置数量
     *
     * @return int
     */
    int countSettings();

    /**
     * 清除设置
     *
     * @return int
     */
    int clearSettings();

    /**
     * 重置设置
     *
     * @return int
     */
    int resetSettings();
}
