/*
 * Relays sub-task create, update, update-pro, delete, query, complete and undo-complete results to
 * registered listeners. The hub implements SubTaskAllCallbacks, so a producer reports each result
 * to it. Every such method posts a CallbackRunnable through MainThreadRunner.runOnMainThread whose
 * deliver notifies all full listeners and then the list for that one event. addListener and
 * removeListener sort objects into eight copy-on-write lists by the interfaces they implement, so
 * registration may run while a delivery is iterating those lists.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.SubTaskCallbacks;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.concurrent.CopyOnWriteArrayList;

public class SubTaskEventHub implements SubTaskCallbacks.SubTaskAllCallbacks
{
    // 存储sub_task的所有类型callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskAllCallbacks> allListeners = new CopyOnWriteArrayList<>();
    // 存储sub_task的create callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskCreateCallback> createListeners = new CopyOnWriteArrayList<>();
    // 存储sub_task的update callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskUpdateCallback> updateListeners = new CopyOnWriteArrayList<>();
    // 存储sub_task的update-pro callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskUpdateProCallback> updateProListeners = new CopyOnWriteArrayList<>();
    // 存储sub_task的delete callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskDeleteCallback> deleteListeners = new CopyOnWriteArrayList<>();
    // 存储sub_task的query callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskQueryCallback> queryListeners = new CopyOnWriteArrayList<>();
    // 存储sub_task的complete callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskCompleteCallback> completeListeners = new CopyOnWriteArrayList<>();
    // 存储sub_task的undo complete callback
    private CopyOnWriteArrayList<SubTaskCallbacks.SubTaskUndoCallback> undoCompleteListeners = new CopyOnWriteArrayList<>();

    /**
     * Like onSubTaskComplete, this keeps its payload type through CallbackRunnable's type
     * parameter; delete, update, update-pro, query and undo-complete use the raw type.
     */
    @Override
    public void onSubTaskCreate(final int code, final ReturnData<SubTask> result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<SubTask>(code, result)
        {
            @Override
            public void deliver(int code, ReturnData<SubTask> result)
            {
                // Full listeners always run before createListeners, and an object is never in
                // both, because addListener returns right after filing a full listener.
                for (SubTaskCallbacks.SubTaskAllCallbacks allCallback : allListeners)
                {
                    allCallback.onSubTaskCreate(code, result);
                }

                for (SubTaskCallbacks.SubTaskCreateCallback createCallback : createListeners)
                {
                    createCallback.onSubTaskCreate(code, result);
                }
            }
        });
    }

    /**
     * The raw ReturnData is passed on unchanged, first to full listeners and then to
     * deleteListeners.
     */
    @Override
    public void onSubTaskDelete(final int code, final ReturnData result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (SubTaskCallbacks.SubTaskAllCallbacks allCallback : allListeners)
                {
                    allCallback.onSubTaskDelete(code, result);
                }

                for (SubTaskCallbacks.SubTaskDeleteCallback deleteCallback : deleteListeners)
                {
                    deleteCallback.onSubTaskDelete(code, result);
                }
            }
        });
    }

    /**
     * Update and update-pro are separate events with separate lists, so a listener implementing
     * only SubTaskUpdateCallback is not called from onSubTaskUpdatePro.
     */
    @Override
    public void onSubTaskUpdate(final int code, final ReturnData result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (SubTaskCallbacks.SubTaskAllCallbacks allCallback : allListeners)
                {
                    allCallback.onSubTaskUpdate(code, result);
                }

                for (SubTaskCallbacks.SubTaskUpdateCallback updateCallback : updateListeners)
                {
                    updateCallback.onSubTaskUpdate(code, result);
                }
            }
        });
    }

    /**
     * Reaches full listeners and updateProListeners only; updateListeners is not touched by this
     * event.
     */
    @Override
    public void onSubTaskUpdatePro(final int code, final ReturnData result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (SubTaskCallbacks.SubTaskAllCallbacks allCallback : allListeners)
                {
                    allCallback.onSubTaskUpdatePro(code, result);
                }

                for (SubTaskCallbacks.SubTaskUpdateProCallback updateProCallback : updateProListeners)
                {
                    updateProCallback.onSubTaskUpdatePro(code, result);
                }
            }
        });
    }

    /**
     * Query results go to full listeners and then to queryListeners, with the raw ReturnData
     * passed through as received.
     */
    @Override
    public void onSubTaskQuery(final int code, final ReturnData result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (SubTaskCallbacks.SubTaskAllCallbacks allCallback : allListeners)
                {
                    allCallback.onSubTaskQuery(code, result);
                }

                for (SubTaskCallbacks.SubTaskQueryCallback queryCallback : queryListeners)
                {
                    queryCallback.onSubTaskQuery(code, result);
                }
            }
        });
    }

    /**
     * The UpdateReturnValue payload stays typed from this parameter through deliver to both loops.
     */
    @Override
    public void onSubTaskComplete(final int code, final ReturnData<UpdateReturnValue> result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<UpdateReturnValue>(code, result)
        {
            @Override
            public void deliver(int code, ReturnData<UpdateReturnValue> result)
            {
                for (SubTaskCallbacks.SubTaskAllCallbacks allCallback : allListeners)
                {
                    allCallback.onSubTaskComplete(code, result);
                }

                for (SubTaskCallbacks.SubTaskCompleteCallback completeCallback : completeListeners)
                {
                    completeCallback.onSubTaskComplete(code, result);
                }
            }
        });
    }

    /**
     * The parameter is ReturnData<String>, but the runnable and deliver use the raw type, so the
     * same object is handed on without a cast to full listeners and then to undoCompleteListeners.
     */
    @Override
    public void onSubTaskUndoComplete(final int code, final ReturnData<String> result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (SubTaskCallbacks.SubTaskAllCallbacks allCallback : allListeners)
                {
                    allCallback.onSubTaskUndoComplete(code, result);
                }

                for (SubTaskCallbacks.SubTaskUndoCallback undoCallback : undoCompleteListeners)
                {
                    undoCallback.onSubTaskUndoComplete(code, result);
                }
            }
        });
    }

    /**
     * The full-listener test returns, so an object implementing SubTaskAllCallbacks lands only in
     * allListeners. Any other object goes into every list whose interface it implements; for
     * example, one implementing the create and delete callbacks hears onSubTaskCreate and
     * onSubTaskDelete. No list checks contains first, so each repeated call adds another entry and
     * another notification per event, and an object implementing none of these interfaces is
     * ignored.
     */
    public void addListener(Object obj)
    {
        if (obj instanceof SubTaskCallbacks.SubTaskAllCallbacks)
        {
            allListeners.add((SubTaskCallbacks.SubTaskAllCallbacks) obj);
            return;
        }

        // Each test is its own if, not else-if, so one object can be filed under several
        // interfaces.
        if (obj instanceof SubTaskCallbacks.SubTaskCreateCallback)
            createListeners.add((SubTaskCallbacks.SubTaskCreateCallback) obj);
        if (obj instanceof SubTaskCallbacks.SubTaskUpdateCallback)
            updateListeners.add((SubTaskCallbacks.SubTaskUpdateCallback) obj);
        if (obj instanceof SubTaskCallbacks.SubTaskUpdateProCallback)
            updateProListeners.add((SubTaskCallbacks.SubTaskUpdateProCallback) obj);
        if (obj instanceof SubTaskCallbacks.SubTaskDeleteCallback)
            deleteListeners.add((SubTaskCallbacks.SubTaskDeleteCallback) obj);
        if (obj instanceof SubTaskCallbacks.SubTaskQueryCallback)
            queryListeners.add((SubTaskCallbacks.SubTaskQueryCallback) obj);
        if (obj instanceof SubTaskCallbacks.SubTaskCompleteCallback)
            completeListeners.add((SubTaskCallbacks.SubTaskCompleteCallback) obj);
        if (obj instanceof SubTaskCallbacks.SubTaskUndoCallback)
            undoCompleteListeners.add((SubTaskCallbacks.SubTaskUndoCallback) obj);
    }

    /**
     * Uses the same tests as addListener, so each list is only searched for interfaces the object
     * implements. Each remove drops one entry, so an object added twice needs two calls before it
     * stops being notified.
     */
    public void removeListener(Object obj)
    {
        if (obj instanceof SubTaskCallbacks.SubTaskAllCallbacks)
        {
            allListeners.remove(obj);
            return;
        }

        if (obj instanceof SubTaskCallbacks.SubTaskCreateCallback)
            createListeners.remove(obj);
        if (obj instanceof SubTaskCallbacks.SubTaskUpdateCallback)
            updateListeners.remove(obj);
        if (obj instanceof SubTaskCallbacks.SubTaskUpdateProCallback)
            updateProListeners.remove(obj);
        if (obj instanceof SubTaskCallbacks.SubTaskDeleteCallback)
            deleteListeners.remove(obj);
        if (obj instanceof SubTaskCallbacks.SubTaskQueryCallback)
            queryListeners.remove(obj);
        if (obj instanceof SubTaskCallbacks.SubTaskCompleteCallback)
            completeListeners.remove(obj);
        if (obj instanceof SubTaskCallbacks.SubTaskUndoCallback)
            undoCompleteListeners.remove(obj);
    }
}
