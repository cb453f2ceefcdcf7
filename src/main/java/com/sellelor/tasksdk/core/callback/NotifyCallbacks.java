/*
 * Declares listener interfaces for notification results. These cover single Notify objects, notify
 * lists, string ids and tags, session status lists, task notifications, at-messages with their id
 * arrays, and several maps from String keys to Integer counts or member lists. NotifyAllCallbacks
 * extends all fourteen interfaces, so one object can receive every notification result. Many
 * interfaces share a payload type, so results are distinguished by method rather than by type.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.api.SessionStatus;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.TaskNotify;

import java.util.List;
import java.util.Map;

/**
 * Description : 消息通知相关回调接口
 */

public class NotifyCallbacks {
    public interface NotifyCallback {
        void onNotifyResult(int code, ReturnData<Notify> retData);
    }

    public interface SessionStatusCallback {
        void onSessionStatusQuery(int code, ReturnData<List<SessionStatus>> retData);
    }

    public interface NotifyIdCallback {
        void onNotifyIdLoad(int code, ReturnData<String> retData);
    }

    public interface NotifyListCallback {
        void onNotifyListLoad(int code, ReturnData<List<Notify>> retData);
    }

    /**
     * Despite its name, this interface declares onNotifyLoad and onNotifyUpdate. onNotifyMark is
     * declared in NotifyActionCallback alongside onNotifyClear.
     */
    public interface NotifyMarkCallback {
        void onNotifyLoad(int code, ReturnData<Notify> retData);

        void onNotifyUpdate(int code, ReturnData<Notify> retData);
    }

    public interface NotifyActionCallback {
        void onNotifyMark(int code, ReturnData<Notify> retData);

        void onNotifyClear(int code, ReturnData<Notify> retData);
    }

    public interface NotifyFetchCallback {
        void onNotifyFetch(int code, ReturnData<Notify> retData);
    }

    public interface NotifyStringCallback {
        void onNotifyStringLoad(int code, ReturnData<String> retData);
    }

    public interface NotifyCountsCallback {
        /**
         * Counts arrive as a String-keyed Integer map. The companion method maps the same kind of
         * String key to a list of members.
         */
        void onNotifyCountsLoad(int code, ReturnData<Map<String, Integer>> retData);

        void onNotifyMemberMapLoad(int code, ReturnData<Map<String, List<Member>>> retData);
    }

    public interface NotifyTagCallback {
        void onNotifyTagLoad(int code, ReturnData<String> retData);

        void onNotifyTagCountLoad(int code, ReturnData<Map<String, Integer>> retData);
    }

    public interface NotifyCountMapCallback {
        /**
         * Same Map<String, Integer> payload as onNotifyCountsLoad, onNotifyTagCountLoad and
         * onUnreadCountsQuery.
         */
        void onNotifyCountMapResult(int code, ReturnData<Map<String, Integer>> retData);
    }

    public interface TaskNotifyCallback {
        void onTaskNotifyListLoad(int code, ReturnData<List<TaskNotify>> retData);
    }

    public interface UnreadCountsCallback {
        void onUnreadCountsQuery(int code, ReturnData<Map<String, Integer>> retData);
    }

    public interface AtMsgCallback {
        /**
         * The list load delivers AtMsg objects. The ids load delivers a primitive long array
         * rather than a List.
         */
        void onAtMsgListLoad(int code, ReturnData<List<AtMsg>> retData);

        void onAtMsgIdsLoad(int code, ReturnData<long[]> retData);
    }

    /**
     * Implementing this requires every method of the fourteen interfaces listed.
     */
    public interface NotifyAllCallbacks extends NotifyCallback, AtMsgCallback, NotifyIdCallback, NotifyFetchCallback, NotifyListCallback, NotifyStringCallback, NotifyActionCallback, NotifyCountsCallback, NotifyMarkCallback, SessionStatusCallback, TaskNotifyCallback, NotifyTagCallback, UnreadCountsCallback, NotifyCountMapCallback {
    }
}
