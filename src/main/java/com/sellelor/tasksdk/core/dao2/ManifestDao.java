package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;

/**
 * Manifest ids come in two forms: long in deleteManifestById and deleteManifests, String
 * everywhere else. queryManifest and hideManifest take the onlineId rather than the internalId.
 * Removal has several separate entry points (deleteManifestById, deleteManifest, deleteManifests,
 * removeManifest, hideManifest, archiveManifest), so the method must match both the id form and
 * the intended effect. In updateManifestTags, enabled is a boxed Boolean, so null is a third value
 * besides true and false. insertManifestWithTime takes three adjacent longs that the compiler will
 * not tell apart if swapped.
 */
public interface ManifestDao {
    /**
     * 清空任务清单表
     *
     * @return int
     */
    int clearManifests();

    /**
     * 删除清单
     *
     * @param mfId 清单ID
     * @return int
     */
    int deleteManifestById(long mfId);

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
     * 更新状态
     *
     * @param mfId  清单id
     * @param state 状态
     * @return int 更新条数
     */
    int updateManifestState(String mfId, int state);

    /**
     * 更新清单的修改时间
     *
     * @param mfId  清单ID
     * @param actTm 时间
     * @return int
     */
    int updateManifestTime(String mfId, long actTm);

    /**
     * 更新清单的成员ids
     *
     * @param mfId      清单ID
     * @param memberIds 成员ids
     * @return int
     */
    int updateManifestMembers(String mfId, long[] memberIds);

    /**
     * 更新清单的标签
     *
     * @param mfId   清单ID
     * @param tagIds 标签id
     * @param labels 标签对应的名字
     * @return int
     */
    int updateManifestTags(String mfId, long[] tagIds, String[] labels, Boolean enabled);

    /**
     * 删除清单
     *
     * @param mfIds 清单ID
     * @return int
     */
    int deleteManifests(long[] mfIds);

    /**
     * 获取清单数量
     *
     * @return int
     */
    int countManifests();

    /**
     * 查询清单
     *
     * @param onlineId 任务清单的onlineId
     * @return int
     */
    int queryManifest(String onlineId);

    /**
     * 更新清单的创建者
     *
     * @param internalId 清单internalId
     * @param owner      创建者对应的uid
     * @return int
     */
    int updateManifestOwner(String internalId, String owner);

    /**
     * 更新清单的类型
     *
     * @param internalId   清单ID
     * @param manifestKind 清单类型
     * @return int
     */
    int updateManifestType(String internalId, int manifestKind);

    /**
     * 更新清单版本号
     *
     * @param internalId 清单ID
     * @param version    清单版本号
     * @return int
     */
    int updateManifestVersion(String internalId, long version);

    /**
     * 用户自己退出清单
     *
     * @param onlineId onlineId
     * @return int
     */
    int hideManifest(String onlineId);

    /**
     * 移动清单
     *
     * @param mfId 任务清单ID
     * @param sort 移动后的位置
     * @return int
     */
    int updateManifestSort(String mfId, long sort);

    /**
     * 清单删除
     *
     * @param mfId 任务清单ID
     * @return int
     */
    int removeManifest(String mfId);

    /**
     * 归档清单
     *
     * @param mfId 清单id
     * @return int
     */
    int archiveManifest(String mfId);

    /**
     * 恢复清单
     *
     * @param mfId 清单id
     * @return int
     */
    int restoreManifest(String mfId);

}
