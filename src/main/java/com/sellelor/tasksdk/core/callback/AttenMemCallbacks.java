/*
 * Declares listener interfaces for follower operations and follower queries, joined by
 * AttenMemAllCallbacks.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.List;

/**
 * Description : 关注人操作回调接口
 */
public class AttenMemCallbacks {
    /**
     * 关注人操作
     */
    public interface AttenMemOpCallback {
        /**
         * Takes a raw ReturnData, so the payload has no compile-time type and the receiver must
         * cast it.
         */
        void onAttenMemOp(int code, ReturnData retData);
    }

    /**
     * 查询关注人
     */
    public interface AttenMemQueryCallback {
        void onAttenMemQueryEvent(int code, ReturnData<List<Member>> retData);
    }

    /**
     * 关注人合并回调
     */
    public interface AttenMemAllCallbacks extends AttenMemQueryCallback, AttenMemOpCallback {
    }
}
