/*
 * Fans out task results to registered listeners. The class is itself a TaskListener, and each of
 * its event methods wraps the result code and data in a CallbackRunnable handed to
 * MainThreadRunner.runOnMainThread. That runnable's deliver step calls every full TaskListener
 * first and then the matching narrow-callback list. addListener and removeListener sort objects
 * into the eleven lists by the interfaces they implement, and full TaskListener implementers are
 * kept only in allListeners. Every list is a CopyOnWriteArrayList, so registration from another
 * thread may overlap a delivery, which walks a snapshot taken when its loop starts.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Task;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类TaskEventDispatcher的功能 <事件分发器>
 *
 */
public class TaskEventDispatcher implements TaskCallbacks.TaskListener {
   /**
    * Holds objects that implement the full TaskListener; every deliver step loops over this list
    * before its narrow list, so within one event these listeners are called before the
    * single-purpose callbacks.
    */
   private CopyOnWriteArrayList<TaskCallbacks.TaskListener> allListeners = new CopyOnWriteArrayList<>();
   private CopyOnWriteArrayList<TaskCallbacks.TaskCreateCallback> createListeners = new CopyOnWriteArrayList<>();
   private CopyOnWriteArrayList<TaskCallbacks.TaskWriteCallback> writeListeners = new CopyOnWriteArrayList<>();
   /**
    * Filled from TaskRenameCallback implementers in addListener and read only by onTaskDelete and
    * onTaskReopen.
    */
   private CopyOnWriteArrayList<TaskCallbacks.TaskRenameCallback> deleteListeners = new CopyOnWriteArrayList<>();
   /**
    * Read only by onTagQueryResult; the Integer results of onTaskTag go to countListeners instead.
    */
   private CopyOnWriteArrayList<TaskCallbacks.TagQueryCallback> tagQueryListeners = new CopyOnWriteArrayList<>();
   /**
    * Holds TaskDetailCallback implementers and is read only by onTaskDetail.
    */
   private CopyOnWriteArrayList<TaskCallbacks.TaskDetailCallback> queryListeners = new CopyOnWriteArrayList<>();
   private CopyOnWriteArrayList<TaskCallbacks.BatchOperateCallback> batchListeners = new CopyOnWriteArrayList<>();
   private CopyOnWriteArrayList<TaskCallbacks.TaskCopyCallback> copyListeners = new CopyOnWriteArrayList<>();
   /**
    * Read by both onTaskArchive, whose payload is ReturnData<String>, and onTaskUnarchive, whose
    * payload is ReturnData<Task>.
    */
   private CopyOnWriteArrayList<TaskCallbacks.TaskNameCallback> nameListeners = new CopyOnWriteArrayList<>();
   private CopyOnWriteArrayList<TaskCallbacks.TaskUpdateCallback> updateListeners = new CopyOnWriteArrayList<>();
   /**
    * Fed only by onTaskTag, whose payload is ReturnData<Integer>.
    */
   private CopyOnWriteArrayList<TaskCallbacks.TaskCountCallback> countListeners = new CopyOnWriteArrayList<>();

   @Override
   public void onTaskCreate(final int resultCode, final ReturnData<Task> data) {
      // The listener loops run inside deliver, not in this method, so this call only hands the
      // work to MainThreadRunner; when and on which thread the loops run is decided there.
      MainThreadRunner.runOnMainThread(new CallbackRunnable<Task>(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData<Task> data) {
            // If a full listener throws here, the loop is left and the narrow listeners below are
            // not called for this event.
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskCreate(resultCode, data);
            }

            // Iteration uses the list's snapshot, so a listener that adds or removes listeners
            // during this loop causes no ConcurrentModificationException; the change is first seen
            // on the next event.
            for (TaskCallbacks.TaskCreateCallback listener : createListeners) {
               listener.onTaskCreate(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTaskDelete(final int resultCode, final ReturnData data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskDelete(resultCode, data);
            }

            for (TaskCallbacks.TaskRenameCallback listener : deleteListeners) {
               listener.onTaskDelete(resultCode, data);
            }

         }
      });
   }

   @Override
   public void onTaskWrite(final int resultCode, final ReturnData data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskWrite(resultCode, data);
            }

            for (TaskCallbacks.TaskWriteCallback listener : writeListeners) {
               listener.onTaskWrite(resultCode, data);
            }
         }
      });

   }

   @Override
   public void onTaskUndoDelete(final int resultCode, final ReturnData<Task> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskUndoDelete(resultCode, data);
            }

            // Save events go to writeListeners, the same list that receives write events. A
            // TaskWriteCallback therefore gets both onTaskWrite and onTaskUndoDelete.
            for (TaskCallbacks.TaskWriteCallback listener : writeListeners) {
               listener.onTaskUndoDelete(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTagQueryResult(final int resultCode, final ReturnData data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTagQueryResult(resultCode, data);
            }

            // An object implementing both TagQueryCallback and TaskListener sits only in
            // allListeners, so it gets this event once, from the loop above.
            for (TaskCallbacks.TagQueryCallback listener : tagQueryListeners) {
               listener.onTagQueryResult(resultCode, data);
            }
         }
      });

   }

   @Override
   public void onTaskDetail(final int resultCode, final ReturnData<Task> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskDetail(resultCode, data);
            }

            for (TaskCallbacks.TaskDetailCallback listener : queryListeners) {
               listener.onTaskDetail(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTaskReopen(final int resultCode, final ReturnData<Task> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskReopen(resultCode, data);
            }

            // Move events share the rename list, so a TaskRenameCallback gets both onTaskDelete
            // and onTaskReopen.
            for (TaskCallbacks.TaskRenameCallback listener : deleteListeners) {
               listener.onTaskReopen(resultCode, data);
            }
         }
      });
   }

   /**
    * The BatchReturnValue payload is passed unchanged to both loops; the dispatcher does not
    * inspect resultCode, so failures are delivered the same way as successes.
    */
   @Override
   public void onBatchOperate(final int resultCode, final ReturnData<BatchReturnValue> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onBatchOperate(resultCode, data);
            }

            for (TaskCallbacks.BatchOperateCallback listener : batchListeners) {
               listener.onBatchOperate(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTaskCopy(final int resultCode, final ReturnData<CopyOperateReturnValue> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskCopy(resultCode, data);
            }

            // Copy results carry a CopyOperateReturnValue and reach only TaskCopyCallback
            // implementers besides the full listeners.
            for (TaskCallbacks.TaskCopyCallback listener : copyListeners) {
               listener.onTaskCopy(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTaskArchive(final int resultCode, final ReturnData<String> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskArchive(resultCode, data);
            }

            for (TaskCallbacks.TaskNameCallback listener : nameListeners) {
               listener.onTaskArchive(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTaskUnarchive(final int resultCode, final ReturnData<Task> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskUnarchive(resultCode, data);
            }

            // Lookup results share nameListeners with name queries, so a TaskNameCallback gets
            // both onTaskArchive and onTaskUnarchive.
            for (TaskCallbacks.TaskNameCallback listener : nameListeners) {
               listener.onTaskUnarchive(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTaskUpdate(final int resultCode, final ReturnData<Task> data) {
      MainThreadRunner.runOnMainThread(new CallbackRunnable(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskUpdate(resultCode, data);
            }

            // Update events have a list of their own, separate from the write list used by
            // onTaskWrite and onTaskUndoDelete.
            for (TaskCallbacks.TaskUpdateCallback listener : updateListeners) {
               listener.onTaskUpdate(resultCode, data);
            }
         }
      });
   }

   @Override
   public void onTaskTag(int resultCode, final ReturnData<Integer> data) {
      // resultCode is not declared final in this method but can still be captured by the anonymous
      // class, because it is never reassigned.
      MainThreadRunner.runOnMainThread(new CallbackRunnable<Integer>(resultCode, data) {
         @Override
         public void deliver(int resultCode, ReturnData<Integer> data) {
            for (TaskCallbacks.TaskListener listener : allListeners) {
               listener.onTaskTag(resultCode, data);
            }

            // Count callbacks are notified after all full listeners, in the order they were
            // registered.
            for (TaskCallbacks.TaskCountCallback listener : countListeners) {
               listener.onTaskTag(resultCode, data);
            }
         }
      });
   }

   /**
    * 添加监听器,根据实现的不同接口加到对应的队列中
    * 实现了TaskListener的监听器只加入总队列
    */
   public void addListener(Object listener) {
      // A full TaskListener goes only into allListeners and returns early; if it also implements,
      // say, TaskCreateCallback, putting it in createListeners as well would make each
      // onTaskCreate reach it twice.
      if (listener instanceof TaskCallbacks.TaskListener) {
         allListeners.add((TaskCallbacks.TaskListener) listener);
         return;
      }

      // From here the checks are independent ifs, not else-ifs, so an object implementing
      // TaskWriteCallback and TaskNameCallback lands in both writeListeners and nameListeners; an
      // object implementing none of them, or null, is ignored.
      if (listener instanceof TaskCallbacks.TaskCreateCallback) {
         // CopyOnWriteArrayList.add does not check for duplicates, so registering the same object
         // twice makes it receive each matching event twice.
         createListeners.add((TaskCallbacks.TaskCreateCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TaskWriteCallback) {
         writeListeners.add((TaskCallbacks.TaskWriteCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TaskRenameCallback) {
         deleteListeners.add((TaskCallbacks.TaskRenameCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TagQueryCallback) {
         tagQueryListeners.add((TaskCallbacks.TagQueryCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TaskDetailCallback) {
         queryListeners.add((TaskCallbacks.TaskDetailCallback) listener);
      }

      if (listener instanceof TaskCallbacks.BatchOperateCallback) {
         batchListeners.add((TaskCallbacks.BatchOperateCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TaskCopyCallback) {
         copyListeners.add((TaskCallbacks.TaskCopyCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TaskNameCallback) {
         nameListeners.add((TaskCallbacks.TaskNameCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TaskUpdateCallback) {
         updateListeners.add((TaskCallbacks.TaskUpdateCallback) listener);
      }

      if (listener instanceof TaskCallbacks.TaskCountCallback) {
         countListeners.add((TaskCallbacks.TaskCountCallback) listener);
      }
   }

   /**
    * 移除监听器,根据实现的不同接口从对应的队列中移除
    */
   public void removeListener(Object listener) {
      // Mirrors the routing in addListener, so a TaskListener is looked for only in allListeners
      // and a narrow callback only in the lists its interfaces select.
      if (listener instanceof TaskCallbacks.TaskListener) {
         // remove matches by equals and drops only the first occurrence; an object added twice is
         // still registered once after one call.
         allListeners.remove(listener);
         return;
      }

      // Removing an object that was never added, or null, leaves every list unchanged.
      if (listener instanceof TaskCallbacks.TaskCreateCallback) {
         createListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TaskWriteCallback) {
         writeListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TaskRenameCallback) {
         deleteListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TagQueryCallback) {
         tagQueryListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TaskDetailCallback) {
         queryListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.BatchOperateCallback) {
         batchListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TaskCopyCallback) {
         copyListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TaskNameCallback) {
         nameListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TaskUpdateCallback) {
         updateListeners.remove(listener);
      }

      if (listener instanceof TaskCallbacks.TaskCountCallback) {
         // Each interface checked in addListener has a branch here; a new callback list needs a
         // branch in both methods, or its listeners could be added but never removed.
         countListeners.remove(listener);
      }
   }
}
