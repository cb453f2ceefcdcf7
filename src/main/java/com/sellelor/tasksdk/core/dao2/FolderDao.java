package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.InboxRule;

/**
 * Folders are addressed by a String folderId, except moveManifestToFolder, which takes a manifest
 * uid and the folder's long internal id, runs at once and returns an untyped ReturnData.
 */
public interface FolderDao {
    /**
     * 查询所有列表清单
     *
     * @return int
     */
    int loadFolders();

    /**
     * 创建列表清单, 并把清单移入其中
     *
     * @param folder 列表清单数据
     * @param tags   移入的清单uid数组
     * @return int
     */
    int createFolder(Folder folder, String[] tags);

    /**
     * 删除列表清单
     *
     * @param folderId 列表清单id
     * @return int
     */
    int deleteFolder(String folderId);

    /**
     * 删除列表清单及其收件箱规则
     *
     * @param folderId 列表清单id
     * @param rule     列表清单规则实体
     * @return int
     */
    int deleteFolderWithRule(String folderId, InboxRule rule);

    /**
     * 列表清单重命名
     *
     * @param folderId 列表清单id
     * @param name     列表清单名称
     * @return int
     */
    int renameFolder(String folderId, String name);

    /**
     * 把清单移入列表清单
     *
     * @param name 清单uid
     * @param type 列表清单的internalId
     * @return ReturnData
     */
    ReturnData moveManifestToFolder(String name, long type);

    /**
     * 查询列表清单
     *
     * @param folderId 列表清单id
     * @return int
     */
    int loadFolder(String folderId);

    /**
     * 更新列表清单的排序值
     *
     * @param folderId 列表清单id
     * @param count    排序值
     * @return int
     */
    int updateFolderOrder(String folderId, long count);
}
