/*
 * Routes MfThird results to registered listeners through MainThreadRunner.runOnMainThread. Each
 * on... method builds a CallbackRunnable whose deliver calls every object in allListeners first,
 * then the one narrow list for that event. addListener files objects by interface, using an else
 * branch to keep all-callbacks objects out of the narrow lists. removeListener clears an object
 * from all six lists without any type check. The lists are CopyOnWriteArrayLists, so listeners may
 * register or unregister while a delivery loop is running.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks.MfThirdAllCallbacks;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks.MfThirdCallback;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks.MfThirdGetCallback;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks.MfThirdLocalCallback;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks.MfThirdRefreshCallback;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks.MfThirdStringCallback;
import com.sellelor.tasksdk.core.entity.MfThird;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MfThird 回调分发类
 */
public class MfThirdEventDispatcher implements MfThirdAllCallbacks{

    /**
     * The loops below walk this list as MfThirdCallback, MfThirdStringCallback,
     * MfThirdGetCallback, MfThirdLocalCallback and MfThirdRefreshCallback. That compiles only
     * because MfThirdAllCallbacks is a subtype of all five, so every object here receives all five
     * events.
     */
    private CopyOnWriteArrayList<MfThirdAllCallbacks> allListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMfThirdLoad.
     */
    private CopyOnWriteArrayList<MfThirdCallback> fetchListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMfThirdStringLoad.
     */
    private CopyOnWriteArrayList<MfThirdStringCallback> keyListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMfThirdGet.
     */
    private CopyOnWriteArrayList<MfThirdGetCallback> getListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMfThirdGetLocal.
     */
    private CopyOnWriteArrayList<MfThirdLocalCallback> localGetListeners = new CopyOnWriteArrayList<>();
    /**
     * Fed only by onMfThirdRefresh, which also carries a String result.
     */
    private CopyOnWriteArrayList<MfThirdRefreshCallback> refreshListeners = new CopyOnWriteArrayList<>();

    /**
     * 拉取 MfThird 信息的回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMfThirdLoad(final int requestId, final ReturnData<MfThird> result){
        // The id and result reach the loops as deliver's parameters. The lists are read when
        // deliver runs, not when this method is called.
        CallbackRunnable<MfThird> runnable = new CallbackRunnable<MfThird>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<MfThird> result) {
                // The broad list is walked through its MfThirdCallback supertype and always before
                // the narrow list.
                for (MfThirdCallback listener : allListeners) {
                    listener.onMfThirdLoad(reqId, result);
                }

                for (MfThirdCallback listener : fetchListeners) {
                    listener.onMfThirdLoad(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 拉取 MfThird 字符串结果的回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMfThirdStringLoad(final int requestId, final ReturnData<String> result){
        CallbackRunnable<String> runnable = new CallbackRunnable<String>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<String> result) {
                // The broad list is walked as MfThirdStringCallback, so only that part of the
                // interface is used here.
                for (MfThirdStringCallback listener : allListeners) {
                    listener.onMfThirdStringLoad(reqId, result);
                }

                for (MfThirdStringCallback listener : keyListeners) {
                    listener.onMfThirdStringLoad(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 获取 MfThird 回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMfThirdGet(final int requestId, final ReturnData<MfThird> result){
        // Same two-stage delivery as onMfThirdLoad, with the narrow stage going to getListeners.
        CallbackRunnable<MfThird> runnable = new CallbackRunnable<MfThird>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<MfThird> result) {
                for (MfThirdGetCallback listener : allListeners) {
                    listener.onMfThirdGet(reqId, result);
                }

                for (MfThirdGetCallback listener : getListeners) {
                    listener.onMfThirdGet(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 获取 MfThird 本地信息回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMfThirdGetLocal(final int requestId, final ReturnData<MfThird> result){
        // Local results use their own list, so MfThirdGetCallback objects do not receive them.
        CallbackRunnable<MfThird> runnable = new CallbackRunnable<MfThird>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<MfThird> result) {
                for (MfThirdLocalCallback listener : allListeners) {
                    listener.onMfThirdGetLocal(reqId, result);
                }

                for (MfThirdLocalCallback listener : localGetListeners) {
                    listener.onMfThirdGetLocal(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * 刷新 MfThird 回调
     * @param requestId 请求Id
     * @param result 请求的结果
     */
    @Override
    public void onMfThirdRefresh(final int requestId, final ReturnData<String> result){
        // Refresh results are Strings like onMfThirdStringLoad, but they reach refreshListeners,
        // not keyListeners.
        CallbackRunnable<String> runnable = new CallbackRunnable<String>(requestId, result) {
            @Override
            public void deliver(int reqId, ReturnData<String> result) {
                for (MfThirdRefreshCallback listener : allListeners) {
                    listener.onMfThirdRefresh(reqId, result);
                }

                for (MfThirdRefreshCallback listener : refreshListeners) {
                    listener.onMfThirdRefresh(reqId, result);
                }
            }
        };
        MainThreadRunner.runOnMainThread(runnable);
    }

    /**
     * The else branch matters here: because MfThirdAllCallbacks extends each narrow interface,
     * without it an all-callbacks object would join all six lists and get every event twice. Null
     * and objects implementing none of the interfaces are ignored. A repeated add stores a
     * duplicate entry.
     */
    public void addListener(Object object) {
        if (object instanceof MfThirdAllCallbacks) {
            allListeners.add((MfThirdAllCallbacks) object);
        } else {
            // Independent ifs: an object implementing two narrow interfaces joins both lists.
            if (object instanceof MfThirdCallback) {
                fetchListeners.add((MfThirdCallback) object);
            }
            if (object instanceof MfThirdStringCallback) {
                keyListeners.add((MfThirdStringCallback) object);
            }
            if (object instanceof MfThirdGetCallback) {
                getListeners.add((MfThirdGetCallback) object);
            }
            if (object instanceof MfThirdLocalCallback) {
                localGetListeners.add((MfThirdLocalCallback) object);
            }
            if (object instanceof MfThirdRefreshCallback) {
                refreshListeners.add((MfThirdRefreshCallback) object);
            }
        }
    }

    /**
     * Unregisters an object added by addListener. One call removes one registration from each
     * list that holds it. A null or an unknown object is ignored.
     */
    public void removeListener(Object object) {
        // Removing from every list unconditionally has the same effect as checking types, since an
        // object only ever sits in lists matching its type. For an all-callbacks object the five
        // narrow removes find nothing. Matching uses equals, so an object equal to a registered
        // listener also removes it.
        allListeners.remove(object);
        fetchListeners.remove(object);
        keyListeners.remove(object);
        getListeners.remove(object);
        localGetListeners.remove(object);
        refreshListeners.remove(object);
    }
}
