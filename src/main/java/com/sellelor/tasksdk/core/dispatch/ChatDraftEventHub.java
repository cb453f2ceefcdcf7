/*
 * Fans chat-draft query and save results out to registered listeners. The hub is itself a
 * ChatDraftListener, so a producer calls onChatDraftQuery or onChatDraftSave on it. Each of those
 * calls wraps its loops in a CallbackRunnable and passes it to MainThreadRunner.runOnMainThread,
 * where full listeners are notified first and single-purpose callbacks second. addListener sorts
 * an object into one of three copy-on-write lists by the interfaces it implements, and
 * removeListener uses the same tests to take it out.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.ChatDraftCallbacks;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;

import java.util.concurrent.CopyOnWriteArrayList;

public class ChatDraftEventHub implements ChatDraftCallbacks.ChatDraftListener
{
    /**
     * Despite its name, this list holds query callbacks and is read by onChatDraftQuery;
     * queryListeners below likewise holds save callbacks and is read by onChatDraftSave.
     */
    private CopyOnWriteArrayList<ChatDraftCallbacks.ChatDraftQueryCallback> saveListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ChatDraftCallbacks.ChatDraftSaveCallback> queryListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ChatDraftCallbacks.ChatDraftListener> draftListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onChatDraftQuery(final int code, final ReturnData<TaskChatDraft> result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<TaskChatDraft>(code, result)
        {
            @Override
            public void deliver(int code, ReturnData<TaskChatDraft> result)
            {
                // Both loops walk copy-on-write snapshots, so a listener that adds or removes
                // listeners during delivery does not change the current pass.
                for (ChatDraftCallbacks.ChatDraftListener draftListener : draftListeners)
                {
                    draftListener.onChatDraftQuery(code, result);
                }

                for (ChatDraftCallbacks.ChatDraftQueryCallback saveListener : saveListeners)
                {
                    saveListener.onChatDraftQuery(code, result);
                }
            }
        });
    }

    @Override
    public void onChatDraftSave(final int code, final ReturnData result)
    {
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Long>(code, result)
        {
            @Override
            public void deliver(int code, ReturnData result)
            {
                for (ChatDraftCallbacks.ChatDraftListener draftListener : draftListeners)
                {
                    draftListener.onChatDraftSave(code, result);
                }

                for (ChatDraftCallbacks.ChatDraftSaveCallback queryListener : queryListeners)
                {
                    queryListener.onChatDraftSave(code, result);
                }
            }
        });
    }

    /**
     * A full ChatDraftListener goes only to draftListeners and returns early, even if it also
     * implements a single callback, so one event reaches it once through that list. That append
     * has no contains check, so adding the same full listener twice delivers each event to it
     * twice. An object implementing both single callbacks lands in both lists, each guarded
     * against duplicates.
     */
    public void addListener(Object obj)
    {
        if (obj instanceof ChatDraftCallbacks.ChatDraftListener)
        {
            draftListeners.add((ChatDraftCallbacks.ChatDraftListener) obj);
            return;
        }

        if (obj instanceof ChatDraftCallbacks.ChatDraftQueryCallback)
        {
            if (!saveListeners.contains(obj))
                saveListeners.add((ChatDraftCallbacks.ChatDraftQueryCallback) obj);
        }

        if (obj instanceof ChatDraftCallbacks.ChatDraftSaveCallback)
        {
            if (!queryListeners.contains(obj))
                queryListeners.add((ChatDraftCallbacks.ChatDraftSaveCallback) obj);
        }
    }

    /**
     * Mirrors addListener's tests, so a full listener is only looked for in draftListeners;
     * CopyOnWriteArrayList.remove drops just the first matching entry, and removing an
     * unregistered object changes nothing.
     */
    public void removeListener(Object obj)
    {
        if (obj instanceof ChatDraftCallbacks.ChatDraftListener)
        {
            draftListeners.remove(obj);
            return;
        }

        if (obj instanceof ChatDraftCallbacks.ChatDraftQueryCallback)
            saveListeners.remove(obj);

        if (obj instanceof ChatDraftCallbacks.ChatDraftSaveCallback)
            queryListeners.remove(obj);
    }
}
