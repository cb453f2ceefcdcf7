package com.sellelor.tasksdk.core.dao2;

/**
 * Chats are addressed by a String chatId, and member ids are passed as one long array.
 */
public interface ChatDao {
    /**
     * 更新状态
     *
     * @param chatId  chatId
     * @param state   状态
     * @param version 该状态对应的server版本号
     * @return int
     */
    int updateChatState(String chatId, int state, int version);

    /**
     * 更新评论message的成员ids
     *
     * @param chatId    chatId
     * @param memberIds 成员ids
     * @return int
     */
    int updateChatMembers(String chatId, long[] memberIds);
}
