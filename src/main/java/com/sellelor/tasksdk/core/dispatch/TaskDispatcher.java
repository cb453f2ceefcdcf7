/*
 * Accepts folder callbacks as a FolderAllCallbacks and replays each one through MainThreadRunner.
 * It passes the unchanged event code and ReturnData first to every full FolderAllCallbacks
 * listener, then to listeners of the one narrow interface declaring that method. Six copy-on-write
 * lists are shared between the six callback methods and addListener/removeListener, which file an
 * object by its runtime interfaces. onFolderUpdate and onFolderUpdateReturn both feed the same
 * narrow list.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.FolderCallbacks.FolderAllCallbacks;
import com.sellelor.tasksdk.core.callback.FolderCallbacks.FolderCallback;
import com.sellelor.tasksdk.core.callback.FolderCallbacks.FolderIdCallback;
import com.sellelor.tasksdk.core.callback.FolderCallbacks.FolderListCallback;
import com.sellelor.tasksdk.core.callback.FolderCallbacks.FolderObjectCallback;
import com.sellelor.tasksdk.core.callback.FolderCallbacks.FolderUpdateCallback;
import com.sellelor.tasksdk.core.entity.Folder;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分发器,把回调放到主线程
 */
public class TaskDispatcher implements FolderAllCallbacks {
    /**
     * Full listeners receive all six callbacks. The narrow lists below are keyed by interface:
     * stateListeners holds FolderObjectCallback listeners, fed only by onFolderObjectLoad.
     */
    private CopyOnWriteArrayList<FolderAllCallbacks> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FolderObjectCallback> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * FolderUpdateCallback listeners, fed by both onFolderUpdate and onFolderUpdateReturn.
     */
    private CopyOnWriteArrayList<FolderUpdateCallback> attachmentListeners = new CopyOnWriteArrayList<>();
    /**
     * FolderIdCallback listeners, fed only by onFolderIdLoad.
     */
    private CopyOnWriteArrayList<FolderIdCallback> headerListeners = new CopyOnWriteArrayList<>();
    /**
     * FolderListCallback listeners, fed only by onFolderListLoad.
     */
    private CopyOnWriteArrayList<FolderListCallback> commentListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FolderCallback> folderListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onFolderObjectLoad(int event, final ReturnData result) {
        // Only the runnable is built here. Both lists are read inside deliver, so membership is
        // whatever it is when MainThreadRunner runs it, and iteration works on a snapshot taken at
        // that moment.
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<FolderAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    FolderAllCallbacks listener = it.next();
                    listener.onFolderObjectLoad(event, result);
                }
                //state
                for (Iterator<FolderObjectCallback> it = stateListeners.iterator(); it.hasNext(); ) {
                    // The narrow loop runs second. Nothing in deliver catches exceptions, so a
                    // listener that throws skips every listener after it for this event.
                    FolderObjectCallback listener = it.next();
                    listener.onFolderObjectLoad(event, result);
                }
            }
        });
    }

    @Override
    public void onFolderIdLoad(int event, final ReturnData result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<FolderAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    FolderAllCallbacks listener = it.next();
                    listener.onFolderIdLoad(event, result);
                }
                //header
                for (Iterator<FolderIdCallback> it = headerListeners.iterator(); it.hasNext(); ) {
                    FolderIdCallback listener = it.next();
                    listener.onFolderIdLoad(event, result);
                }
            }
        });
    }

    @Override
    public void onFolderUpdate(int event, final ReturnData result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<FolderAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    FolderAllCallbacks listener = it.next();
                    listener.onFolderUpdate(event, result);
                }
                //attachment
                for (Iterator<FolderUpdateCallback> it = attachmentListeners.iterator(); it.hasNext(); ) {
                    FolderUpdateCallback listener = it.next();
                    listener.onFolderUpdate(event, result);
                }
            }
        });
    }

    @Override
    public void onFolderUpdateReturn(int event, final ReturnData result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<FolderAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    FolderAllCallbacks listener = it.next();
                    listener.onFolderUpdateReturn(event, result);
                }
                //attachment
                for (Iterator<FolderUpdateCallback> it = attachmentListeners.iterator(); it.hasNext(); ) {
                    FolderUpdateCallback listener = it.next();
                    listener.onFolderUpdateReturn(event, result);
                }
            }
        });
    }

    @Override
    public void onFolderListLoad(int event, final ReturnData result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<FolderAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    FolderAllCallbacks listener = it.next();
                    listener.onFolderListLoad(event, result);
                }
                //comment
                for (Iterator<FolderListCallback> it = commentListeners.iterator(); it.hasNext(); ) {
                    FolderListCallback listener = it.next();
                    listener.onFolderListLoad(event, result);
                }
            }
        });
    }

    @Override
    public void onFolderLoad(int event, final ReturnData<Folder> result) {
        // Although the parameter is typed ReturnData<Folder>, the raw CallbackRunnable and raw
        // deliver parameter forward it unchecked, as in the other five methods.
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<FolderAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    FolderAllCallbacks listener = it.next();
                    listener.onFolderLoad(event, result);
                }
                //folder
                for (Iterator<FolderCallback> it = folderListeners.iterator(); it.hasNext(); ) {
                    FolderCallback listener = it.next();
                    listener.onFolderLoad(event, result);
                }
            }
        });
    }

    /**
     * An object implementing FolderAllCallbacks is filed only in listeners, so the first loop
     * calls it once per event. Any other object is added to every narrow list whose interface it
     * implements, which may be several or none. Null fails every instanceof and is ignored.
     * Repeated calls add duplicates, and each copy receives the event.
     */
    public void addListener(final Object listener) {
        if (listener instanceof FolderAllCallbacks) {
            listeners.add((FolderAllCallbacks) listener);
            return;
        }
        if (listener instanceof FolderObjectCallback) {
            stateListeners.add((FolderObjectCallback) listener);
        }
        if (listener instanceof FolderUpdateCallback) {
            attachmentListeners.add((FolderUpdateCallback) listener);
        }
        if (listener instanceof FolderIdCallback) {
            headerListeners.add((FolderIdCallback) listener);
        }
        if (listener instanceof FolderListCallback) {
            commentListeners.add((FolderListCallback) listener);
        }
        if (listener instanceof FolderCallback) {
            folderListeners.add((FolderCallback) listener);
        }
    }


    /**
     * Uses the same type checks as addListener, so removal reaches the same lists the object was
     * filed in. Each remove drops only the first equal entry, leaving further duplicate
     * registrations in place.
     */
    public void removeListener(Object listener) {
        if (listener instanceof FolderAllCallbacks) {
            listeners.remove(listener);
            return;
        }
        if (listener instanceof FolderObjectCallback) {
            stateListeners.remove(listener);
        }
        if (listener instanceof FolderUpdateCallback) {
            attachmentListeners.remove(listener);
        }
        if (listener instanceof FolderIdCallback) {
            headerListeners.remove(listener);
        }
        if (listener instanceof FolderListCallback) {
            commentListeners.remove(listener);
        }
        if (listener instanceof FolderCallback) {
            folderListeners.remove(listener);
        }
    }
}
