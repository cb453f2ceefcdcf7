/*
 * Receives inbox-rule results as an InboxRuleAllCallbacks. Each of its four callback methods wraps
 * the event code and ReturnData in a CallbackRunnable and hands it to MainThreadRunner. The
 * runnable's deliver override then passes that same pair to the registered listeners. Five
 * CopyOnWriteArrayLists are shared between those methods and addListener/removeListener. Each
 * delivery walks the all-callbacks list first, then the one narrow list that matches the callback.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks.InboxRuleAddCallback;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks.InboxRuleAllCallbacks;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks.InboxRuleCallback;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks.InboxRuleListCallback;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks.InboxRuleStringCallback;
import com.sellelor.tasksdk.core.entity.InboxRule;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分发器,把回调放到主线程
 */
public class InboxRuleDispatcher implements InboxRuleAllCallbacks {
    /**
     * Full listeners get all four callbacks. Copy-on-write lists let registration happen from any
     * thread while a delivery loop iterates a snapshot, so adding or removing a listener inside a
     * callback neither throws nor alters the loop already running.
     */
    private CopyOnWriteArrayList<InboxRuleAllCallbacks> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InboxRuleAddCallback> createListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InboxRuleStringCallback> nameListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InboxRuleCallback> updateListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InboxRuleListCallback> listListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onInboxRuleAdd(int event, final ReturnData<InboxRule> result) {
        // The lists are read only inside deliver, so which listeners are called depends on list
        // contents when MainThreadRunner runs it, not when this method was called.
        MainThreadRunner.runOnMainThread(new CallbackRunnable<InboxRule>(event, result) {
            @Override
            public void deliver(int event, ReturnData<InboxRule> result) {
                //all
                for (Iterator<InboxRuleAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    InboxRuleAllCallbacks listener = it.next();
                    listener.onInboxRuleAdd(event, result);
                }

                //create
                for (Iterator<InboxRuleAddCallback> it = createListeners.iterator(); it.hasNext(); ) {
                    // Narrow InboxRuleAddCallback listeners run only after every all-callbacks
                    // listener has seen the same event and result. An exception from any listener
                    // leaves deliver and skips those after it.
                    InboxRuleAddCallback listener = it.next();
                    listener.onInboxRuleAdd(event, result);
                }
            }
        });
    }

    @Override
    public void onInboxRuleStringLoad(int event, final ReturnData<String> result) {
        // The string, single-rule and list callbacks repeat this two-stage loop, walking
        // nameListeners, updateListeners and listListeners respectively.
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<InboxRuleAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    InboxRuleAllCallbacks listener = it.next();
                    listener.onInboxRuleStringLoad(event, result);
                }

                //name
                for (Iterator<InboxRuleStringCallback> it = nameListeners.iterator(); it.hasNext(); ) {
                    InboxRuleStringCallback listener = it.next();
                    listener.onInboxRuleStringLoad(event, result);
                }
            }
        });
    }

    @Override
    public void onInboxRuleLoad(int event, final ReturnData<InboxRule> result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<InboxRuleAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    InboxRuleAllCallbacks listener = it.next();
                    listener.onInboxRuleLoad(event, result);
                }

                //update
                for (Iterator<InboxRuleCallback> it = updateListeners.iterator(); it.hasNext(); ) {
                    InboxRuleCallback listener = it.next();
                    listener.onInboxRuleLoad(event, result);
                }
            }
        });
    }

    @Override
    public void onInboxRuleListLoad(int event, final ReturnData<List<InboxRule>> result) {
        MainThreadRunner.runOnMainThread(new CallbackRunnable(event, result) {
            @Override
            public void deliver(int event, ReturnData result) {
                //all
                for (Iterator<InboxRuleAllCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                    InboxRuleAllCallbacks listener = it.next();
                    listener.onInboxRuleListLoad(event, result);
                }

                //list
                for (Iterator<InboxRuleListCallback> it = listListeners.iterator(); it.hasNext(); ) {
                    InboxRuleListCallback listener = it.next();
                    listener.onInboxRuleListLoad(event, result);
                }
            }
        });
    }

    /**
     * Files a listener by instanceof checks. Null, or an object matching none of the five
     * interfaces, is silently ignored. Adding the same object twice stores it twice, so it then
     * receives each event twice.
     */
    public void addListener(final Object listener) {
        if (listener instanceof InboxRuleAllCallbacks) {
            listeners.add((InboxRuleAllCallbacks) listener);
            // The early return keeps a full-callbacks listener in the first list only, so it is
            // reached solely through the all-callbacks loop.
            return;
        }
        // These checks are not else-if: an object implementing both the add and list interfaces
        // lands in createListeners and listListeners.
        if (listener instanceof InboxRuleAddCallback) {
            createListeners.add((InboxRuleAddCallback) listener);
        }
        if (listener instanceof InboxRuleStringCallback) {
            nameListeners.add((InboxRuleStringCallback) listener);
        }
        if (listener instanceof InboxRuleCallback) {
            updateListeners.add((InboxRuleCallback) listener);
        }
        if (listener instanceof InboxRuleListCallback) {
            listListeners.add((InboxRuleListCallback) listener);
        }
    }


    /**
     * Mirrors addListener's type checks, so an all-callbacks object is removed only from
     * listeners. CopyOnWriteArrayList.remove drops just the first equal entry, so a listener added
     * twice needs two calls.
     */
    public void removeListener(Object listener) {
        if (listener instanceof InboxRuleAllCallbacks) {
            listeners.remove(listener);
            return;
        }
        if (listener instanceof InboxRuleAddCallback) {
            createListeners.remove(listener);
        }
        if (listener instanceof InboxRuleStringCallback) {
            nameListeners.remove(listener);
        }
        if (listener instanceof InboxRuleCallback) {
            updateListeners.remove(listener);
        }
        if (listener instanceof InboxRuleListCallback) {
            listListeners.remove(listener);
        }
    }
}
