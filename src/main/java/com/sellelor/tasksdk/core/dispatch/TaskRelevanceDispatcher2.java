/*
 * Delivers each task relevance result to registered listeners on the main thread. Each of the four
 * TaskRelevanceListener methods hands its event and data to a CallbackRunnable posted through
 * MainThreadRunner. Its deliver override calls the general listeners and then the one narrow
 * callback list tied to that method. registerListener and unregisterListener sort an object into
 * these lists by the interfaces it implements, and the two use the same branching so that removal
 * looks in the lists the object was added to.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks.RelevanceNameCallback;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks.TaskRelevanceCallback;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks.TaskRelevanceInfoCallback;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks.TaskRelevanceListCallback;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks.TaskRelevanceListener;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类描述：在主线程上将任务关联回调分发给已注册的监听器
 */
public class TaskRelevanceDispatcher2 implements TaskRelevanceListener {

  /**
   * Holds listeners that take every relevance callback. Like the four narrow lists below, it is a
   * CopyOnWriteArrayList, so main-thread delivery iterates a snapshot while other threads register
   * or unregister. A listener may unregister itself inside a callback without a
   * ConcurrentModificationException, and the change applies from the next dispatch.
   */
  private CopyOnWriteArrayList<TaskRelevanceListener> listeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskRelevanceCallback> relevanceListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<RelevanceNameCallback> taskQueryListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskRelevanceListCallback> taskStateListeners = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<TaskRelevanceInfoCallback> relevanceInfoListeners = new CopyOnWriteArrayList<>();

  @Override
  public void onTaskRelevance(final int event, final ReturnData<TaskRelevance> data) {
    // The lists are read inside deliver, not here, so a listener removed after this call but
    // before the main thread runs the runnable does not get this event.
    MainThreadRunner.runOnMainThread(new CallbackRunnable<TaskRelevance>(event, data) {
      @Override
      public void deliver(int event, ReturnData<TaskRelevance> data) {
        // General listeners are served before the narrow callbacks, and each list is walked in
        // registration order.
        for (TaskRelevanceListener listener : listeners) {
          listener.onTaskRelevance(event, data);
        }
        for (TaskRelevanceCallback callback : relevanceListeners) {
          callback.onTaskRelevance(event, data);
        }
      }
    });
  }

  @Override
  public void onRelevanceName(final int event, final ReturnData data) {
    MainThreadRunner.runOnMainThread(new CallbackRunnable(event, data) {
      @Override
      public void deliver(int event, ReturnData data) {
        for (TaskRelevanceListener listener : listeners) {
          listener.onRelevanceName(event, data);
        }
        for (RelevanceNameCallback callback : taskQueryListeners) {
          callback.onRelevanceName(event, data);
        }
      }
    });
  }

  @Override
  public void onTaskRelevanceList(final int event, final ReturnData data) {
    MainThreadRunner.runOnMainThread(new CallbackRunnable(event, data) {
      @Override
      public void deliver(int event, ReturnData data) {
        for (TaskRelevanceListener listener : listeners) {
          listener.onTaskRelevanceList(event, data);
        }
        for (TaskRelevanceListCallback callback : taskStateListeners) {
          callback.onTaskRelevanceList(event, data);
        }
      }
    });
  }

  @Override
  public void onTaskRelevanceInfo(int event, ReturnData<TaskRelevanceInfoEntity> data) {
    MainThreadRunner.runOnMainThread(new CallbackRunnable(event, data) {
      @Override
      public void deliver(int event, ReturnData data) {
        for (TaskRelevanceListener listener : listeners) {
          listener.onTaskRelevanceInfo(event, data);
        }
        for (TaskRelevanceInfoCallback callback : relevanceInfoListeners) {
          callback.onTaskRelevanceInfo(event, data);
        }
      }
    });
  }

  public void registerListener(Object listener) {
    // 实现完整回调接口的监听器只登记到总列表
    if (listener instanceof TaskRelevanceListener) {
      listeners.add((TaskRelevanceListener) listener);
    } else {
      // Only objects without the full interface reach this branch, and one object may land in
      // several lists. For example, an object implementing RelevanceNameCallback and
      // TaskRelevanceListCallback joins taskQueryListeners and taskStateListeners, so it gets
      // onRelevanceName and onTaskRelevanceList but not onTaskRelevance. Null, or an object
      // matching no interface, is ignored.
      if (listener instanceof TaskRelevanceCallback) {
        relevanceListeners.add((TaskRelevanceCallback) listener);
      }
      if (listener instanceof RelevanceNameCallback) {
        taskQueryListeners.add((RelevanceNameCallback) listener);
      }
      if (listener instanceof TaskRelevanceListCallback) {
        taskStateListeners.add((TaskRelevanceListCallback) listener);
      }
      if (listener instanceof TaskRelevanceInfoCallback) {
        relevanceInfoListeners.add((TaskRelevanceInfoCallback) listener);
      }
    }
  }

  /**
   * Mirrors registerListener branch for branch. Each remove drops only the first equal entry, so
   * an object added twice needs two calls, and an object that is not present is a no-op.
   */
  public void unregisterListener(Object listener) {
    if (listener instanceof TaskRelevanceListener) {
      listeners.remove(listener);
    } else {
      if (listener instanceof TaskRelevanceCallback) {
        relevanceListeners.remove(listener);
      }
      if (listener instanceof RelevanceNameCallback) {
        taskQueryListeners.remove(listener);
      }
      if (listener instanceof TaskRelevanceListCallback) {
        taskStateListeners.remove(listener);
      }
      if (listener instanceof TaskRelevanceInfoCallback) {
        relevanceInfoListeners.remove(listener);
      }
    }
  }
}
