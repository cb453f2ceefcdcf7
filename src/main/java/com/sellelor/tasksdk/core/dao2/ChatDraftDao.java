package com.sellelor.tasksdk.core.dao2;

import com.sellelor.tasksdk.core.entity.TaskChatDraft;

/**
 * Drafts are saved as an entity but deleted by a separator String.
 */
public interface ChatDraftDao {
    /**
     * 保存任务评论草稿
     *
     * @param chatDraft 草稿实体
     * @return int
     */
    int saveChatDraft(TaskChatDraft chatDraft);

    /**
     * 删除任务评论草稿
     *
     * @param separator separator
     * @return int
     */
    int deleteChatDraft(String separator);
}
