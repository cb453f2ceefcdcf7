package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.Attach;

/**
 * Attachments are addressed by their internalId as a String. The attachment list of a task is
 * loaded page by page.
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
     * 分页查询任务的附件列表
     *
     * @param taskUid  任务uid
     * @param pageSize 每页条数
     * @param pageNum  页码
     * @return int
     */
    int loadAttachList(String taskUid, int pageSize, int pageNum);

    /**
     * 更新附件信息
     *
     * @param attach Attach
     * @return int
     */
    int updateAttach(Attach attach);
}
