/*
 * Forwards each member-related result to registered listeners through
 * MainThreadRunner.runOnMainThread. Every on... method wraps the request id and result in a
 * CallbackRunnable. Its deliver method calls each object in allListeners first, then the one
 * narrower list tied to that event. addListener and removeListener sort objects into the eight
 * lists with the same instanceof checks. Each list is a CopyOnWriteArrayList, so a listener can
 * register or unregister during a delivery without disturbing the loop that is running.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberAllCallbacks;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberCountCallback;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberFilterCallback;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberIdCallback;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberInfoCallback;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberListLoadCallback;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberListResultCallback;
import com.sellelor.tasksdk.core.callback.MemberCallbacks.MemberQueryCallback;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 成员回调分发类
 */
public class MemberEventDispatcher implements MemberAllCallbacks{

    /**
     * Holds objects implementing MemberAllCallbacks. addListener puts such an object here and in
     * no other list. Each of the ten on... methods calls these listeners before its own narrower
     * list.
     */
    private CopyOnWriteArrayList<MemberAllCallbacks> allListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMemberInfoLoad.
     */
    private CopyOnWriteArrayList<MemberInfoCallback> memberInfoListeners = new CopyOnWriteArrayList<>();
    /**
     * Shared by onMemberFilterLoad and onMemberFilterListLoad, so one MemberFilterCallback
     * receives both single and batch filter results.
     */
    private CopyOnWriteArrayList<MemberFilterCallback> listListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMemberCountLoad.
     */
    private CopyOnWriteArrayList<MemberCountCallback> countListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMemberListLoad.
     */
    private CopyOnWriteArrayList<MemberListLoadCallback> memberListLoadListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds MemberQueryCallback objects and is fed only by onMemberListQuery.
     */
    private CopyOnWriteArrayList<MemberQueryCallback> memberStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed by three events: onMemberIdAdded, onMemberIdRemoved and onMemberFlagsLoad.
     */
    private CopyOnWriteArrayList<MemberIdCallback> memberIdListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds MemberListResultCallback objects and is fed only by onMemberListResult, not by
     * onMemberListQuery.
     */
    private CopyOnWriteArrayList<MemberListResultCallback> memberQueryListeners = new CopyOnWriteArrayList<>();

    /**
     * 获取用户信息回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberInfoLoad(final int requestId, final ReturnData<Member> result){
        // deliver gets the id and result through its own parameters rather than capturing them.
        // The listener lists are read when deliver runs, not when this method is called.
        CallbackRunnable<Member> runnable = new CallbackRunnable<Member>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<Member> result) {
                // Iterating a CopyOnWriteArrayList walks a snapshot taken when the loop starts. A
                // listener that calls addListener or removeListener inside its callback therefore
                // only changes later deliveries.
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberInfoLoad(reqId, result);
                }

                for (MemberInfoCallback listener : memberInfoListeners) {
                    listener.onMemberInfoLoad(reqId, result);
                }
            }
        };
        // Listeners are reached only through the runnable handed to MainThreadRunner, never from a
        // loop in this method itself.
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 获取用户列表回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberFilterLoad(final int requestId, final ReturnData<List<Member>> result){
        // Same two-stage delivery as onMemberInfoLoad, with the narrow stage going to
        // listListeners.
        CallbackRunnable<List<Member>> runnable = new CallbackRunnable<List<Member>>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<List<Member>> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberFilterLoad(reqId, result);
                }

                // Batch results from onMemberFilterListLoad go to this same list, so
                // implementations tell the two apart by method, not by list.
                for (MemberFilterCallback listener : listListeners) {
                    listener.onMemberFilterLoad(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 批量获取用户列表回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberFilterListLoad(final int requestId, final ReturnData<List<Member>> result){
        CallbackRunnable<List<Member>> runnable = new CallbackRunnable<List<Member>>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<List<Member>> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberFilterListLoad(reqId, result);
                }

                // Same list as onMemberFilterLoad, reached through the batch method.
                for (MemberFilterCallback listener : listListeners) {
                    listener.onMemberFilterListLoad(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 获取成员数量回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberCountLoad(final int requestId, final ReturnData<Integer> result){
        CallbackRunnable<Integer> runnable = new CallbackRunnable<Integer>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<Integer> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberCountLoad(reqId, result);
                }

                // Only MemberCountCallback objects registered without MemberAllCallbacks land
                // here.
                for (MemberCountCallback listener : countListeners) {
                    listener.onMemberCountLoad(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 获取成员列表的回调
     * @param requestId 请求ID
     * @param result 请求的结果
     */
    @Override
    public void onMemberListLoad(final int requestId, final ReturnData<List<Member>> result){
        CallbackRunnable<List<Member>> runnable = new CallbackRunnable<List<Member>>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<List<Member>> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberListLoad(reqId, result);
                }

                // Narrow stage for list loads goes to memberListLoadListeners.
                for (MemberListLoadCallback listener : memberListLoadListeners) {
                    listener.onMemberListLoad(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 查询成员列表回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberListQuery(final int requestId, final ReturnData<List<Member>> result){
        CallbackRunnable<List<Member>> runnable = new CallbackRunnable<List<Member>>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<List<Member>> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberListQuery(reqId, result);
                }

                // Query results go to memberStateListeners, the MemberQueryCallback list.
                for (MemberQueryCallback listener : memberStateListeners) {
                    listener.onMemberListQuery(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 添加成员回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberIdAdded(final int requestId, final ReturnData<Long> result){
        CallbackRunnable<Long> runnable = new CallbackRunnable<Long>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<Long> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberIdAdded(reqId, result);
                }

                // Added ids go to the same list as removed ids and flag maps.
                for (MemberIdCallback listener : memberIdListeners) {
                    listener.onMemberIdAdded(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 删除成员回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberIdRemoved(final int requestId, final ReturnData<Long> result){
        CallbackRunnable<Long> runnable = new CallbackRunnable<Long>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<Long> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberIdRemoved(reqId, result);
                }

                // Removal results reuse memberIdListeners, so a MemberIdCallback sees both
                // additions and removals.
                for (MemberIdCallback listener : memberIdListeners) {
                    listener.onMemberIdRemoved(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 拉取成员的标志位
     * @param requestId 请求Id
     * @param result 请求的结果，成员id和对应的标志位
     */
    @Override
    public void onMemberFlagsLoad(final int requestId, final ReturnData<Map<Long, Boolean>> result){
        CallbackRunnable<Map<Long, Boolean>> runnable = new CallbackRunnable<Map<Long, Boolean>>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<Map<Long, Boolean>> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberFlagsLoad(reqId, result);
                }

                // The flag map, keyed by member id, also goes to the MemberIdCallback list rather
                // than to a list of its own.
                for (MemberIdCallback listener : memberIdListeners) {
                    listener.onMemberFlagsLoad(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 成员列表结果回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMemberListResult(final int requestId, final ReturnData<List<Member>> result){
        CallbackRunnable<List<Member>> runnable = new CallbackRunnable<List<Member>>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<List<Member>> result) {
                for (MemberAllCallbacks listener : allListeners) {
                    listener.onMemberListResult(reqId, result);
                }

                // The narrow stage here uses memberQueryListeners, which holds
                // MemberListResultCallback objects.
                for (MemberListResultCallback listener : memberQueryListeners) {
                    listener.onMemberListResult(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * Sorts an object into lists by the interfaces it implements. A MemberAllCallbacks object goes
     * only into allListeners, even if it also implements a narrower interface. Any other object
     * joins every narrow list whose interface it implements. Null fails every instanceof and is
     * ignored, as is an object implementing none. Adding the same object twice stores it twice,
     * and it is then called twice per event.
     */
    public void addListener(Object object) {
        if (object instanceof MemberAllCallbacks) {
            allListeners.add((MemberAllCallbacks) object);
        } else {
            // Independent ifs rather than else-ifs: an object implementing both MemberInfoCallback
            // and MemberCountCallback ends up in two lists.
            if (object instanceof MemberInfoCallback) {
                memberInfoListeners.add((MemberInfoCallback) object);
            }
            if (object instanceof MemberFilterCallback) {
                listListeners.add((MemberFilterCallback) object);
            }
            if (object instanceof MemberCountCallback) {
                countListeners.add((MemberCountCallback) object);
            }
            if (object instanceof MemberListLoadCallback) {
                memberListLoadListeners.add((MemberListLoadCallback) object);
            }
            if (object instanceof MemberQueryCallback) {
                memberStateListeners.add((MemberQueryCallback) object);
            }
            if (object instanceof MemberIdCallback) {
                memberIdListeners.add((MemberIdCallback) object);
            }
            if (object instanceof MemberListResultCallback) {
                memberQueryListeners.add((MemberListResultCallback) object);
            }
        }
    }

    /**
     * Mirrors addListener's instanceof split, so an object is only removed from the lists it could
     * have been put into. CopyOnWriteArrayList.remove drops only the first element equal to the
     * object, so one call undoes one addListener. Null matches no branch and changes nothing.
     */
    public void removeListener(Object object) {
        if (object instanceof MemberAllCallbacks) {
            allListeners.remove(object);
        } else {
            if (object instanceof MemberInfoCallback) {
                memberInfoListeners.remove(object);
            }
            if (object instanceof MemberFilterCallback) {
                listListeners.remove(object);
            }
            if (object instanceof MemberCountCallback) {
                countListeners.remove(object);
            }
            if (object instanceof MemberListLoadCallback) {
                memberListLoadListeners.remove(object);
            }
            if (object instanceof MemberQueryCallback) {
                memberStateListeners.remove(object);
            }
            if (object instanceof MemberIdCallback) {
                memberIdListeners.remove(object);
            }
            if (object instanceof MemberListResultCallback) {
                memberQueryListeners.remove(object);
            }
        }
    }
}
