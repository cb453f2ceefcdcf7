package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.InboxRule;

/**
 * Folders are addressed by a String folderId, except queryFolder, which looks one up by name and a
 * long type and returns an untyped ReturnData. Counts go in as long, but countFolder returns an
 * int.
 */
public interface FolderDao {
    /**
     * 清空列表清单
     *
     * @return int
     */
    int clearFolders();

    /**
     * 保存列表清单
     *
     * @param folder 列表清单数据
     * @param tags   标签数组
     * @return int
     */
    int saveFolderTags(Folder folder, String[] tags);

    /**
     * 删除列表清单
     *
     * @param folderId 列表清单id
     * @return int
     */
    int deleteFolder(String folderId);

    /**
     * 更新列表清单规则
     *
     * @param folderId 列表清单id
     * @param rule     列表清单规则实体
     * @return int
     */
    int updateFolderRule(String folderId, InboxRule rule);

    /**
     * 列表清单重命名
     *
     * @param folderId 列表清单id
     * @param name     列表清单名称
     * @return int
     */
    int renameFolder(String folderId, String name);

    /**
     * 查询列表清单
     *
     * @param name 列表清单名称
     * @param type 列表清单类型
     * @return ReturnData
     */
    ReturnData queryFolder(String name, long type);

    /**
     * 查询列表清单数量
     *
     * @param folderId 列表清单id
     * @return int
     */
    int countFolder(String folderId);

    /**
     * 更新列表清单统计数据
     *
     * @param folderId 列表清单id
     * @param count    统计数量
     * @return int
     */
    int updateFolderCount(String folderId, long count);
}
