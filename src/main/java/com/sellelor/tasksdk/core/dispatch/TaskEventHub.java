/*
 * Relays four kinds of integer-result events (count, raw error, flag and raw result) to registered
 * listeners. The hub implements IntAllCallbacks, and each callback method posts a CallbackRunnable
 * through MainThreadRunner.runOnMainThread that notifies every full listener first and then the
 * single-purpose list for that event. addListener and removeListener file objects into five
 * copy-on-write lists by interface, so lists can change while a delivery is iterating.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.IntCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

public class TaskEventHub implements IntCallbacks.IntAllCallbacks
{
    private static final String TAG = "TaskEventHub";

    // 存储所有类型callback
    private CopyOnWriteArrayList<IntCallbacks.IntAllCallbacks> allListeners = new CopyOnWriteArrayList<>();
    // 存储Integer类型result的callback
    private CopyOnWriteArrayList<IntCallbacks.IntCountCallback> integerResultListeners = new CopyOnWriteArrayList<>();
    // 存储raw error result callback
    private CopyOnWriteArrayList<IntCallbacks.IntRawErrorCallback> taskCreatedListeners = new CopyOnWriteArrayList<>();
    // 存储flag result callback
    private CopyOnWriteArrayList<IntCallbacks.IntFlagCallback> flagListeners = new CopyOnWriteArrayList<>();
    // 存储raw result callback
    private CopyOnWriteArrayList<IntCallbacks.IntRawCallback> taskStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * The single-purpose tests are independent ifs, so an object implementing both
     * IntCountCallback and IntFlagCallback goes into integerResultListeners and flagListeners and
     * hears both events. Nothing checks for duplicates, so each repeated call adds one more
     * delivery per event.
     */
    public void addListener(Object obj)
    {
        // all callback最先判断，命中后不再加入单项列表
        if (obj instanceof IntCallbacks.IntAllCallbacks)
        {
            allListeners.add((IntCallbacks.IntAllCallbacks) obj);
            return;
        }

        if (obj instanceof IntCallbacks.IntCountCallback)
            integerResultListeners.add((IntCallbacks.IntCountCallback) obj);
        if (obj instanceof IntCallbacks.IntRawErrorCallback)
            taskCreatedListeners.add((IntCallbacks.IntRawErrorCallback) obj);
        if (obj instanceof IntCallbacks.IntFlagCallback)
            flagListeners.add((IntCallbacks.IntFlagCallback) obj);
        if (obj instanceof IntCallbacks.IntRawCallback)
            taskStatusListeners.add((IntCallbacks.IntRawCallback) obj);
    }

    /**
     * Mirrors addListener's tests; a full listener is only removed from allListeners, and each
     * remove drops one matching entry.
     */
    public void removeListener(Object obj)
    {
        if (obj instanceof IntCallbacks.IntAllCallbacks)
        {
            allListeners.remove(obj);
            return;
        }

        if (obj instanceof IntCallbacks.IntCountCallback)
            integerResultListeners.remove(obj);
        if (obj instanceof IntCallbacks.IntRawErrorCallback)
            taskCreatedListeners.remove(obj);
        if (obj instanceof IntCallbacks.IntFlagCallback)
            flagListeners.remove(obj);
        if (obj instanceof IntCallbacks.IntRawCallback)
            taskStatusListeners.remove(obj);
    }

    /**
     * The parameter is named integer but reaches deliver as result; full listeners are called
     * before integerResultListeners.
     */
    @Override
    public void onIntCountResult(final int code, final ReturnData<Integer> integer)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Integer>(code, integer)
        {
            @Override
            public void deliver(int code, ReturnData<Integer> result)
            {
                for (IntCallbacks.IntAllCallbacks allcallback : allListeners)
                {
                    allcallback.onIntCountResult(code, result);
                }

                for (IntCallbacks.IntCountCallback callback : integerResultListeners)
                {
                    callback.onIntCountResult(code, result);
                }
            }
        });
    }

    /**
     * Raw errors go to taskCreatedListeners, which despite its name holds the IntRawErrorCallback
     * objects.
     */
    @Override
    public void onIntRawError(final int code, final ReturnData result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (IntCallbacks.IntAllCallbacks allcallback : allListeners)
                {
                    allcallback.onIntRawError(code, result);
                }

                for (IntCallbacks.IntRawErrorCallback callback : taskCreatedListeners)
                {
                    callback.onIntRawError(code, result);
                }
            }
        });
    }

    /**
     * A boolean does not fit in ReturnData, so the runnable is built with null data, and deliver
     * ignores its data argument. It reads the final result parameter captured from this method
     * instead, and takes the code from its own resultCode argument.
     */
    @Override
    public void onIntFlagResult(final int code, final boolean result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, null)
        {
            @Override
            public void deliver(int resultCode, ReturnData data)
            {
                for (IntCallbacks.IntAllCallbacks allcallback : allListeners)
                {
                    allcallback.onIntFlagResult(resultCode, result);
                }
                for (IntCallbacks.IntFlagCallback flagCallback : flagListeners)
                {
                    flagCallback.onIntFlagResult(resultCode, result);
                }
            }
        });
    }

    /**
     * Raw results go to taskStatusListeners, the list holding IntRawCallback objects, after all
     * full listeners have been called.
     */
    @Override
    public void onIntRawResult(final int code, final ReturnData result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (IntCallbacks.IntAllCallbacks allcallback : allListeners)
                {
                    allcallback.onIntRawResult(code, result);
                }

                for (IntCallbacks.IntRawCallback taskStatusCallback : taskStatusListeners)
                {
                    taskStatusCallback.onIntRawResult(code, result);
                }
            }
        });
    }
}
