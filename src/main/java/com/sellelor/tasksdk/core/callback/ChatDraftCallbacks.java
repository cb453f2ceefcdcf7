package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;

/**
 * Holder for the chat draft listener interfaces. ChatDraftListener merges the query and save
 * callbacks so that one object can receive both results.
 */
public class ChatDraftCallbacks
{
    /**
     * 草稿查询返回监听。
     */
    public interface ChatDraftQueryCallback
    {
        /**
         * 草稿查询回调函数。
         * @param errcode               操作错误码。
         * @param returnData            操作结果。
         */
        void onChatDraftQuery(int errcode, ReturnData<TaskChatDraft> returnData);
    }

    /**
     * 草稿保存返回监听。
     */
    public interface ChatDraftSaveCallback
    {
        /**
         * 草稿保存回调函数。
         * @param errcode               操作错误码。
         * @param returnData            操作结果。
         */
        void onChatDraftSave(int errcode, ReturnData returnData);
    }

    /**
     * 草稿查询和保存监听回调的集合接口。
     */
    public interface ChatDraftListener extends ChatDraftQueryCallback, ChatDraftSaveCallback {

    }
}
