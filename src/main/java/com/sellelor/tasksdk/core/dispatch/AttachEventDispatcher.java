/*
 * Fans out attachment results to registered listeners on the main thread. It implements
 * AllAttachCallbacks itself, so a producer reports each result to this one object. Every event
 * method packs the error code and payload into a CallbackRunnable and hands it to
 * MainThreadRunner.runOnMainThread; its deliver first walks allListeners and then the one narrow
 * list that matches the event. addListener and removeListener sort each object into those lists by
 * the interfaces it implements. All lists are CopyOnWriteArrayList, so registration can happen
 * from other threads while a delivery iterates a snapshot.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.AttachCallbacks;
import com.sellelor.tasksdk.core.entity.Attach;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 附件动态消息的回调管理类。
 */

public class AttachEventDispatcher implements AttachCallbacks.AllAttachCallbacks {
    /**
     * Objects implementing the full AllAttachCallbacks set live only here and receive all five
     * events; the lists below hold objects that implement just the single callback interfaces.
     */
    private CopyOnWriteArrayList<AttachCallbacks.AllAttachCallbacks> allListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AttachCallbacks.AttachGetCallback> getListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AttachCallbacks.AttachUpdateCallback> updateListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds StringCallback listeners, which receive onAttachUrlLoad.
     */
    private CopyOnWriteArrayList<AttachCallbacks.StringCallback> urlListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AttachCallbacks.AttachListCallback> listListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds AttachCallback listeners, which receive onAttachLoad.
     */
    private CopyOnWriteArrayList<AttachCallbacks.AttachCallback> attachListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onAttachGet(final int errcode, final ReturnData<Attach> returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Attach>(errcode, returnData) {
            // Runs with the values captured by CallbackRunnable; full listeners are called before
            // narrow ones, each list in registration order.
            @Override
            public void deliver(int errcode, ReturnData<Attach> returnData) {
                for (AttachCallbacks.AllAttachCallbacks callback : allListeners) {
                    callback.onAttachGet(errcode, returnData);
                }
                for (AttachCallbacks.AttachGetCallback callback : getListeners) {
                    callback.onAttachGet(errcode, returnData);
                }
            }
        });
    }

    /**
     * The payload is a raw ReturnData, so the runnable and listeners receive it untyped.
     */
    @Override
    public void onAttachUrlLoad(final int errcode, final ReturnData returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable(errcode, returnData) {
            @Override
            public void deliver(int errcode, ReturnData returnData) {
                for (AttachCallbacks.AllAttachCallbacks callback : allListeners) {
                    callback.onAttachUrlLoad(errcode, returnData);
                }
                for (AttachCallbacks.StringCallback callback : urlListeners) {
                    callback.onAttachUrlLoad(errcode, returnData);
                }
            }
        });
    }

    /**
     * Also raw; AttachUpdateCallback listeners get the update only after every full listener has
     * been called.
     */
    @Override
    public void onAttachUpdate(final int errcode, final ReturnData returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable(errcode, returnData) {
            @Override
            public void deliver(int errcode, ReturnData returnData) {
                for (AttachCallbacks.AllAttachCallbacks callback : allListeners) {
                    callback.onAttachUpdate(errcode, returnData);
                }
                for (AttachCallbacks.AttachUpdateCallback callback : updateListeners) {
                    callback.onAttachUpdate(errcode, returnData);
                }
            }
        });
    }

    @Override
    public void onAttachListLoad(final int errcode, final ReturnData returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable(errcode, returnData) {
            @Override
            public void deliver(int errcode, ReturnData returnData) {
                for (AttachCallbacks.AllAttachCallbacks callback : allListeners) {
                    callback.onAttachListLoad(errcode, returnData);
                }
                for (AttachCallbacks.AttachListCallback callback : listListeners) {
                    callback.onAttachListLoad(errcode, returnData);
                }
            }
        });
    }

    @Override
    public void onAttachLoad(final int errcode, final ReturnData<Attach> returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable<Attach>(errcode, returnData) {
            @Override
            public void deliver(int errcode, ReturnData<Attach> returnData) {
                for (AttachCallbacks.AllAttachCallbacks callback : allListeners) {
                    callback.onAttachLoad(errcode, returnData);
                }
                for (AttachCallbacks.AttachCallback callback : attachListeners) {
                    callback.onAttachLoad(errcode, returnData);
                }
            }
        });
    }

    /**
     * There is no duplicate check: registering the same object twice stores it twice, and it is
     * then called twice per event. Example: an object implementing AttachGetCallback and
     * AttachListCallback, but not AllAttachCallbacks, goes into getListeners and listListeners and
     * gets onAttachGet and onAttachListLoad once each.
     */
    public void addListener(Object callbackListener) {
        // The else branch means a full listener is stored only in allListeners, even if it also
        // implements narrow interfaces, so each event reaches it once.
        if (callbackListener instanceof AttachCallbacks.AllAttachCallbacks) {
            allListeners.add((AttachCallbacks.AllAttachCallbacks) callbackListener);
        } else {
            if (callbackListener instanceof AttachCallbacks.AttachGetCallback) {
                getListeners.add((AttachCallbacks.AttachGetCallback) callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.AttachUpdateCallback) {
                updateListeners.add((AttachCallbacks.AttachUpdateCallback) callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.StringCallback) {
                urlListeners.add((AttachCallbacks.StringCallback) callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.AttachListCallback) {
                listListeners.add((AttachCallbacks.AttachListCallback) callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.AttachCallback) {
                attachListeners.add((AttachCallbacks.AttachCallback) callbackListener);
            }
        }
    }

    /**
     * Mirrors the routing of addListener, matching by equals in the same lists the object was
     * added to. CopyOnWriteArrayList.remove drops only the first matching entry, so a listener
     * added twice stays registered once.
     */
    public void removeListener(Object callbackListener) {
        if (callbackListener instanceof AttachCallbacks.AllAttachCallbacks) {
            allListeners.remove(callbackListener);
        } else {
            if (callbackListener instanceof AttachCallbacks.AttachGetCallback) {
                getListeners.remove(callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.AttachUpdateCallback) {
                updateListeners.remove(callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.StringCallback) {
                urlListeners.remove(callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.AttachListCallback) {
                listListeners.remove(callbackListener);
            }
            if (callbackListener instanceof AttachCallbacks.AttachCallback) {
                attachListeners.remove(callbackListener);
            }
        }
    }
}
