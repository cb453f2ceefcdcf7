package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;

/**
 * Manifests are addressed by their uid String. queryConfMember takes a conference id and
 * queryMembers member ids, both as long. In createManifest, enabled is a boxed Boolean, so null is
 * a third value besides true and false. insertManifestWithTime takes three adjacent longs that the
 * compiler will not tell apart if swapped.
 */
public interface ManifestDao {
    /**
     * 查询首页的全部清单、列表清单和智能清单
     *
     * @return int
     */
    int queryAllManifests();

    /**
     * 查询当前用户是否为会议成员
     *
     * @param confId 会议ID
     * @return int
     */
    int queryConfMember(long confId);

    /**
     * 保存清单
     *
     * @param manifest manifest
     * @param tags     标签
     * @return int
     */
    int insertManifest(Manifest manifest, long[] tags);

    /**
     * 保存清单
     *
     * @param manifest 清单
     * @param tags     标签信息
     * @param folder   列表清单实体类
     * @return int
     */
    int insertManifestInFolder(Manifest manifest, long[] tags, Folder folder);

    /**
     * 保存任务清单信息
     *
     * @param manifest     清单
     * @param tags         标签
     * @param sortType     排序类型
     * @param sortTypeHint 排序的key
     * @param mfSize       清单中任务数量
     * @return int
     */
    int insertManifestWithTime(Manifest manifest, long[] tags, long sortType, long sortTypeHint, long mfSize);

    /**
     * 删除清单
     *
     * @param mfId 清单ID
     * @return int
     */
    int deleteManifest(String mfId);

    /**
     * 清单重命名
     *
     * @param internalMfId 清单的internalId
     * @param name         名字
     * @return int
     */
    int renameManifest(String internalMfId, String name);

    /**
     * 更新是否有新消息标记
     *
     * @param mfId  清单ID
     * @param isNew true/false
     * @return int
     */
    int updateManifestFlag(String mfId, boolean isNew);

    /**
     * 更新清单中任务的排序方式
     *
     * @param mfId        清单id
     * @param taskOrderBy 排序方式
     * @return int 更新条数
     */
    int updateManifestTaskOrder(String mfId, int taskOrderBy);

    /**
     * 更新清单的管理者
     *
     * @param mfId      清单ID
     * @param managerId 管理者id
     * @return int
     */
    int updateManifestManager(String mfId, long managerId);

    /**
     * 添加清单成员
     *
     * @param mfId      清单ID
     * @param memberIds 成员ids
     * @return int
     */
    int addManifestMembers(String mfId, long[] memberIds);

    /**
     * 创建清单
     *
     * @param mfName    清单名字
     * @param memberIds 成员ids
     * @param taskIds   任务ids
     * @return int
     */
    int createManifest(String mfName, long[] memberIds, String[] taskIds, Boolean enabled);

    /**
     * 查询成员及所有清单管理者的信息
     *
     * @param memberIds 成员ids
     * @return int
     */
    int queryMembers(long[] memberIds);

    /**
     * 查询当前用户的清单列表
     *
     * @return int
     */
    int queryManifestList();

    /**
     * 归档清单
     *
     * @param onlineId 任务清单的onlineId
     * @return int
     */
    int archiveManifest(String onlineId);

    /**
     * 移动清单到列表清单
     *
     * @param internalId 清单internalId
     * @param folderId   列表清单的uid
     * @return int
     */
    int moveManifestToFolder(String internalId, String folderId);

    /**
     * 更新列表清单下清单的排序方式
     *
     * @param folderUid 列表清单ID
     * @param sortType  排序方式
     * @return int
     */
    int updateFolderSortType(String folderUid, int sortType);

    /**
     * 更新清单的排序值
     *
     * @param internalId 清单ID
     * @param orderNum   排序值
     * @return int
     */
    int updateManifestOrder(String internalId, long orderNum);

    /**
     * 取消归档清单
     *
     * @param onlineId onlineId
     * @return int
     */
    int unarchiveManifest(String onlineId);

    /**
     * 移除清单成员
     *
     * @param mfId     任务清单ID
     * @param memberId 成员id
     * @return int
     */
    int removeManifestMember(String mfId, long memberId);

    /**
     * 用户自己退出清单
     *
     * @param mfId 任务清单ID
     * @return int
     */
    int quitManifest(String mfId);

    /**
     * 查询清单成员
     *
     * @param mfId 清单id
     * @return int
     */
    int loadManifestMembers(String mfId);

    /**
     * 查询清单详情
     *
     * @param mfId 清单id
     * @return int
     */
    int queryManifestDetail(String mfId);

}
