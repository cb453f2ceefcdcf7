/*
 * Relays member query and member operation results to registered listeners on the main thread. As
 * an AttenMemAllCallbacks itself, it receives each result and wraps it in a CallbackRunnable for
 * MainThreadRunner. In deliver it calls the full listeners before the narrow list for that event.
 * Registration sorts objects by the interfaces they implement into copy-on-write lists, so
 * delivery iterates a snapshot unaffected by a concurrent add or remove.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.AttenMemCallbacks;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务成员回调管理类。
 */

public class TaskMemberDispatcher implements AttenMemCallbacks.AttenMemAllCallbacks {
    private CopyOnWriteArrayList<AttenMemCallbacks.AttenMemQueryCallback> queryListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AttenMemCallbacks.AttenMemOpCallback> opListeners = new CopyOnWriteArrayList<>();
    /**
     * Full listeners go only here and receive both events; unlike the narrow lists, this list is
     * not checked for duplicates.
     */
    private CopyOnWriteArrayList<AttenMemCallbacks.AttenMemAllCallbacks> allListeners = new CopyOnWriteArrayList<>();

    /**
     * An object implementing both narrow interfaces but not the full one lands in both lists and
     * receives each event once.
     */
    public void addListener(Object callbackListener) {
        if (callbackListener instanceof AttenMemCallbacks.AttenMemAllCallbacks) {
            allListeners.add((AttenMemCallbacks.AttenMemAllCallbacks) callbackListener);
        } else {
            if (callbackListener instanceof AttenMemCallbacks.AttenMemQueryCallback) {
                // Skips an object that is already registered, so repeated addListener calls for
                // one object still give one delivery per query event.
                if (!queryListeners.contains(callbackListener)) {
                    queryListeners.add((AttenMemCallbacks.AttenMemQueryCallback) callbackListener);
                }
            }
            if (callbackListener instanceof AttenMemCallbacks.AttenMemOpCallback) {
                if (!opListeners.contains(callbackListener)) {
                    opListeners.add((AttenMemCallbacks.AttenMemOpCallback) callbackListener);
                }
            }
        }
    }

    /**
     * Full listeners are looked up only in allListeners, matching where addListener put them.
     */
    public void removeListener(Object callbackListener) {
        if (callbackListener instanceof AttenMemCallbacks.AttenMemAllCallbacks) {
            allListeners.remove(callbackListener);
        } else {
            if (callbackListener instanceof AttenMemCallbacks.AttenMemQueryCallback) {
                queryListeners.remove(callbackListener);
            }
            if (callbackListener instanceof AttenMemCallbacks.AttenMemOpCallback) {
                opListeners.remove(callbackListener);
            }
        }
    }

    @Override
    public void onAttenMemQueryEvent(final int errcode, final ReturnData<List<Member>> returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable<List<Member>>(errcode, returnData) {
            @Override
            public void deliver(int errcode, ReturnData<List<Member>> returnData) {
                for (AttenMemCallbacks.AttenMemAllCallbacks callback : allListeners) {
                    callback.onAttenMemQueryEvent(errcode, returnData);
                }

                // Query-only listeners run after every full listener has been called.
                for (AttenMemCallbacks.AttenMemQueryCallback callback : queryListeners) {
                    callback.onAttenMemQueryEvent(errcode, returnData);
                }
            }
        });
    }

    /**
     * The payload arrives as a raw ReturnData and is passed through untyped to both lists.
     */
    @Override
    public void onAttenMemOp(final int errcode, final ReturnData returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Long>(errcode, returnData) {
            @Override
            public void deliver(int errcode, ReturnData returnData) {
                for (AttenMemCallbacks.AttenMemAllCallbacks callback : allListeners) {
                    callback.onAttenMemOp(errcode, returnData);
                }

                for (AttenMemCallbacks.AttenMemOpCallback callback : opListeners) {
                    callback.onAttenMemOp(errcode, returnData);
                }
            }
        });
    }
}
