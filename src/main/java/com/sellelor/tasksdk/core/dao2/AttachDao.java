package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.Attach;

/**
 * Attachments are addressed by their internalId as a String. A state change always travels with
 * the server version of that state.
 */
public interface AttachDao {
    /**
     * 保存附件
     *
     * @param attach Attach
     * @return int
     */
    int insertAttach(Attach attach);

    /**
     * 删除附件
     *
     * @param attachId 附件internalId
     * @return int
     */
    int deleteAttach(String attachId);

    /**
     * 更新附件状态
     *
     * @param attachId 附件internalId
     * @param state    目标状态
     * @param version  版本
     * @return int
     */
    int updateAttachState(String attachId, int state, int version);

    /**
     * 更新附件信息
     *
     * @param attach Attach
     * @return int
     */
    int updateAttach(Attach attach);
}
