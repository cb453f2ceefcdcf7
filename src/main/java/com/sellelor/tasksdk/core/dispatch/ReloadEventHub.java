/*
 * Relays a timeout event to registered listeners: onTimeout posts one runnable through
 * MainThreadRunner.runOnMainThread that calls every TimeoutAllCallbacks listener and then every
 * TimeoutCallback listener, and addListener and removeListener route objects into those two
 * copy-on-write lists by interface.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.core.callback.TimeoutCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

public class ReloadEventHub implements TimeoutCallbacks.TimeoutAllCallbacks
{
    private CopyOnWriteArrayList<TimeoutCallbacks.TimeoutCallback> callbackListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<TimeoutCallbacks.TimeoutAllCallbacks> reloadListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onTimeout()
    {
        MainThreadRunner.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Both loops walk copy-on-write snapshots, so listeners added or removed during
                // delivery are only seen from the next timeout.
                for (TimeoutCallbacks.TimeoutAllCallbacks reloadListener : reloadListeners)
                {
                    reloadListener.onTimeout();
                }
                for (TimeoutCallbacks.TimeoutCallback callback : callbackListeners)
                {
                    callback.onTimeout();
                }
            }
        });
    }

    /**
     * A TimeoutAllCallbacks object is appended without a duplicate check and never reaches
     * callbackListeners; a plain TimeoutCallback is stored at most once.
     */
    public void addListener(Object obj)
    {
        if (obj instanceof TimeoutCallbacks.TimeoutAllCallbacks)
        {
            reloadListeners.add((TimeoutCallbacks.TimeoutAllCallbacks) obj);
            return;
        }

        if (obj instanceof TimeoutCallbacks.TimeoutCallback)
        {
            if (!callbackListeners.contains(obj))
                callbackListeners.add((TimeoutCallbacks.TimeoutCallback) obj);
        }
    }

    /**
     * The early return keeps a full listener out of callbackListeners here too, matching where
     * addListener put it.
     */
    public void removeListener(Object obj)
    {
        if (obj instanceof TimeoutCallbacks.TimeoutAllCallbacks)
        {
            reloadListeners.remove(obj);
            return;
        }

        if (obj instanceof TimeoutCallbacks.TimeoutCallback)
            callbackListeners.remove(obj);
    }
}
