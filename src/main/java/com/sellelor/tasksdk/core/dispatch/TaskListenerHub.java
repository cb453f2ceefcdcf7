/*
 * Fans out category and task query results to registered listeners by forwarding each incoming
 * callback through MainThreadRunner.runOnMainThread. Because the hub itself implements
 * CategoryCallbacks.CategoryListener, it can be handed to a producer as a single listener. Each
 * callback wraps the code and result in a CallbackRunnable whose deliver method first notifies
 * every full CategoryListener in taskListeners, then every listener in the one narrow list that
 * matches that event. addListener and removeListener sort an arbitrary object into these lists by
 * the interfaces it implements. All lists are CopyOnWriteArrayList, so registration from any
 * thread can overlap with delivery.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.TopCategory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日程监听注册回调中心, 为异步方式
 */
public class TaskListenerHub implements CategoryCallbacks.CategoryListener {
	/**
	 * Holds listeners that implement the whole CategoryListener interface; every dispatch method
	 * below walks this list first, so these listeners see each event before any narrow callback
	 * does.
	 */
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryListener> taskListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryListener>();
	/**
	 * Each remaining list holds listeners of one narrow callback interface and is walked only by
	 * the dispatch methods for that interface's events; a single object can sit in several of
	 * these lists at once.
	 */
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskListCallback> loadListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskListCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskCallback> completeListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskSyncCallback> manifestListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskSyncCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.TopCategoryCallback> topCategoryListeners = new CopyOnWriteArrayList<CategoryCallbacks.TopCategoryCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryStatCallback> countListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryStatCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryMapCallback> categoryListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryMapCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryGroupCallback> memberListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryGroupCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryCountCallback> countByIdListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryCountCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryChangeCallback> actionListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryChangeCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryDataCallback> listListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryDataCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskMapCallback> categoryMapListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryTaskMapCallback>();
	private CopyOnWriteArrayList<CategoryCallbacks.CategoryActionCallback> actionStatusListeners = new CopyOnWriteArrayList<CategoryCallbacks.CategoryActionCallback>();

	/**
	 * Like every dispatch method here, this returns right after handing work to MainThreadRunner,
	 * so listeners run later inside deliver rather than during this call; the code and result
	 * reach them through the CallbackRunnable.
	 */
	@Override
	public void onCategoryTaskListQuery(final int code, final ReturnData<List<Task>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<List<Task>>(code, result) {
			@Override
			public void deliver(int code, ReturnData<List<Task>> result) {
				// Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that adds or
				// removes listeners while being notified causes no
				// ConcurrentModificationException, and the change only affects later events.
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryTaskListQuery(code, result);
				}

				// Narrow CategoryTaskListCallback listeners are notified after all full listeners,
				// with the same code and result object.
				for (CategoryCallbacks.CategoryTaskListCallback item : loadListeners) {
					item.onCategoryTaskListQuery(code, result);
				}
			}
		});
	}

	/**
	 * The result here is a raw ReturnData, so deliver passes it on unchanged, with no element
	 * type, to both the full listeners and the CategoryTaskSyncCallback list.
	 */
	@Override
	public void onCategoryTaskSync(final int code, final ReturnData result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryTaskSync(code, result);
				}

				for (CategoryCallbacks.CategoryTaskSyncCallback item : manifestListeners) {
					item.onCategoryTaskSync(code, result);
				}
			}
		});
	}

	/**
	 * The nested map result reaches full listeners and then TopCategoryCallback listeners; both
	 * groups receive the same map instance.
	 */
	@Override
	public void onTopCategoryMap(final int code, final ReturnData<Map<TopCategory, Map<Category, List<Task>>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Map<TopCategory, Map<Category, List<Task>>>>(code, result) {
			@Override
			public void deliver(int code, ReturnData<Map<TopCategory, Map<Category, List<Task>>>> result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onTopCategoryMap(code, result);
				}

				for (CategoryCallbacks.TopCategoryCallback item : topCategoryListeners) {
					item.onTopCategoryMap(code, result);
				}
			}
		});
	}

	/**
	 * Task query results go to full listeners and then to the CategoryTaskCallback list held in
	 * completeListeners.
	 */
	@Override
	public void onCategoryTaskQuery(final int code, final ReturnData<List<Task>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<List<Task>>(code, result) {
			@Override
			public void deliver(int code, ReturnData<List<Task>> result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryTaskQuery(code, result);
				}

				for (CategoryCallbacks.CategoryTaskCallback item : completeListeners) {
					item.onCategoryTaskQuery(code, result);
				}
			}
		});
	}

	/**
	 * Statistic results keyed by String go to the CategoryStatCallback list; the Long-keyed counts
	 * in onCategoryCount use a separate list.
	 */
	@Override
	public void onCategoryStat(final int code, final ReturnData<Map<String, Integer>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Map<String, Integer>>(code, result) {
			@Override
			public void deliver(int code, ReturnData<Map<String, Integer>> result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryStat(code, result);
				}

				for (CategoryCallbacks.CategoryStatCallback item : countListeners) {
					item.onCategoryStat(code, result);
				}
			}
		});
	}

	/**
	 * categoryListeners serves two events: this query and onCategoryMapSync below, so a
	 * CategoryMapCallback listener hears both.
	 */
	@Override
	public void onCategoryMapQuery(final int code, final ReturnData<Map<Category, List<Task>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Map<Category, List<Task>>>(code, result) {
			@Override
			public void deliver(int code, ReturnData<Map<Category, List<Task>>> result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryMapQuery(code, result);
				}

				for (CategoryCallbacks.CategoryMapCallback item : categoryListeners) {
					item.onCategoryMapQuery(code, result);
				}
			}
		});
	}

	/**
	 * Same listener list as onCategoryMapQuery; only the method invoked on each listener differs.
	 */
	@Override
	public void onCategoryMapSync(final int code, final ReturnData<Map<Category, List<Task>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Map<Category, List<Task>>>(code, result) {
			@Override
			public void deliver(int code, ReturnData<Map<Category, List<Task>>> result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryMapSync(code, result);
				}

				for (CategoryCallbacks.CategoryMapCallback item : categoryListeners) {
					item.onCategoryMapSync(code, result);
				}
			}
		});
	}

	/**
	 * Group results go to the CategoryGroupCallback list held in memberListeners.
	 */
	@Override
	public void onCategoryGroup(final int code, final ReturnData<Map<Category, List<Task>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Map<Category, List<Task>>>(code, result) {
			@Override
			public void deliver(int code, ReturnData<Map<Category, List<Task>>> result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryGroup(code, result);
				}

				for (CategoryCallbacks.CategoryGroupCallback item : memberListeners) {
					item.onCategoryGroup(code, result);
				}
			}
		});
	}

	/**
	 * From here on the raw CallbackRunnable is used, so deliver takes an untyped ReturnData and
	 * hands the same object to both groups; the typed parameter only constrains callers of this
	 * method.
	 */
	@Override
	public void onCategoryAdd(final int code, final ReturnData<Map<Category, List<Task>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryAdd(code, result);
				}

				for (CategoryCallbacks.CategoryChangeCallback item : actionListeners) {
					item.onCategoryAdd(code, result);
				}
			}
		});
	}

	/**
	 * Shares actionListeners with onCategoryAdd, so one CategoryChangeCallback listener is told
	 * about both additions and removals.
	 */
	@Override
	public void onCategoryRemove(final int code, final ReturnData<Map<Category, List<Task>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryRemove(code, result);
				}

				for (CategoryCallbacks.CategoryChangeCallback item : actionListeners) {
					item.onCategoryRemove(code, result);
				}
			}
		});
	}

	/**
	 * Counts keyed by Long go to countByIdListeners, separate from the String-keyed statistics of
	 * onCategoryStat.
	 */
	@Override
	public void onCategoryCount(final int code, final ReturnData<Map<Long, Integer>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryCount(code, result);
				}

				for (CategoryCallbacks.CategoryCountCallback item : countByIdListeners) {
					item.onCategoryCount(code, result);
				}
			}
		});
	}

	/**
	 * listListeners is shared by three events: this task list, onManifestList and onMemberList, so
	 * a CategoryDataCallback listener receives all three kinds of list.
	 */
	@Override
	public void onCategoryTaskList(final int code, final ReturnData<List<Task>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryTaskList(code, result);
				}

				for (CategoryCallbacks.CategoryDataCallback item : listListeners) {
					item.onCategoryTaskList(code, result);
				}
			}
		});
	}

	/**
	 * Same narrow list as onCategoryTaskList; the listener method differs.
	 */
	@Override
	public void onManifestList(final int code, final ReturnData<List<Manifest>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onManifestList(code, result);
				}

				for (CategoryCallbacks.CategoryDataCallback item : listListeners) {
					item.onManifestList(code, result);
				}
			}
		});
	}

	/**
	 * Third event that reaches the CategoryDataCallback list.
	 */
	@Override
	public void onMemberList(final int code, final ReturnData<List<Member>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onMemberList(code, result);
				}

				for (CategoryCallbacks.CategoryDataCallback item : listListeners) {
					item.onMemberList(code, result);
				}
			}
		});
	}

	/**
	 * Task maps go to categoryMapListeners, separate from the CategoryMapCallback list used by the
	 * query and sync events.
	 */
	@Override
	public void onCategoryTaskMap(final int code, final ReturnData<Map<Category, List<Task>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onCategoryTaskMap(code, result);
				}

				for (CategoryCallbacks.CategoryTaskMapCallback item : categoryMapListeners) {
					item.onCategoryTaskMap(code, result);
				}
			}
		});
	}

	/**
	 * actionStatusListeners serves this event and onActionName, so a CategoryActionCallback
	 * listener receives both.
	 */
	@Override
	public void onTaskActionList(final int code, final ReturnData<List<TaskAction>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onTaskActionList(code, result);
				}

				for (CategoryCallbacks.CategoryActionCallback item : actionStatusListeners) {
					item.onTaskActionList(code, result);
				}
			}
		});
	}

	/**
	 * Raw result like onCategoryTaskSync; delivered to full listeners and then to the
	 * CategoryActionCallback list.
	 */
	@Override
	public void onActionName(final int code, final ReturnData result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(code, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (CategoryCallbacks.CategoryListener item : taskListeners) {
					item.onActionName(code, result);
				}

				for (CategoryCallbacks.CategoryActionCallback item : actionStatusListeners) {
					item.onActionName(code, result);
				}
			}
		});
	}

	/**
	 * Accepts any object and registers it according to the interfaces it implements; a null or an
	 * object implementing none of the checked interfaces fails every instanceof test and is
	 * ignored without error.
	 */
	public void addListener(Object listener) {
		// A full CategoryListener goes only into taskListeners, even if it also implements narrow
		// interfaces; since every event reaches taskListeners, also adding it to a narrow list
		// would make it hear matching events twice.
		if (listener instanceof CategoryCallbacks.CategoryListener) {
			// contains keeps registration idempotent: adding the same instance twice leaves one
			// entry, so it is notified once per event.
			if (!taskListeners.contains(listener)) {
				taskListeners.add((CategoryCallbacks.CategoryListener) listener);
			}
		} else {
			// The narrow checks are independent ifs, not else-ifs, so an object implementing
			// several interfaces joins each matching list; for example, one implementing
			// CategoryMapCallback and CategoryChangeCallback lands in categoryListeners and
			// actionListeners and then receives the map query, map sync, add and remove events.
			if ((listener instanceof CategoryCallbacks.CategoryTaskListCallback) && !loadListeners.contains(listener)) {
				loadListeners.add((CategoryCallbacks.CategoryTaskListCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryTaskCallback) && !completeListeners.contains(listener)) {
				completeListeners.add((CategoryCallbacks.CategoryTaskCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryTaskSyncCallback) && !manifestListeners.contains(listener)) {
				manifestListeners.add((CategoryCallbacks.CategoryTaskSyncCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.TopCategoryCallback) && !topCategoryListeners.contains(listener)) {
				topCategoryListeners.add((CategoryCallbacks.TopCategoryCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryStatCallback) && !countListeners.contains(listener)) {
				countListeners.add((CategoryCallbacks.CategoryStatCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryMapCallback) && !categoryListeners.contains(listener)) {
				categoryListeners.add((CategoryCallbacks.CategoryMapCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryGroupCallback) && !memberListeners.contains(listener)) {
				memberListeners.add((CategoryCallbacks.CategoryGroupCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryChangeCallback) && !actionListeners.contains(listener)) {
				actionListeners.add((CategoryCallbacks.CategoryChangeCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryCountCallback) && !countByIdListeners.contains(listener)) {
				countByIdListeners.add((CategoryCallbacks.CategoryCountCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryDataCallback) && !listListeners.contains(listener)) {
				listListeners.add((CategoryCallbacks.CategoryDataCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryTaskMapCallback) && !categoryMapListeners.contains(listener)) {
				categoryMapListeners.add((CategoryCallbacks.CategoryTaskMapCallback) listener);
			}
			if ((listener instanceof CategoryCallbacks.CategoryActionCallback) && !actionStatusListeners.contains(listener)) {
				actionStatusListeners.add((CategoryCallbacks.CategoryActionCallback) listener);
			}
		}
	}

	/**
	 * Uses the same interface tests as addListener, so an object leaves exactly the lists it could
	 * have joined; removing an unregistered or null listener changes nothing.
	 */
	public void removeListener(Object listener) {
		// A full listener is removed only from taskListeners, matching addListener, which never
		// put it in a narrow list.
		if (listener instanceof CategoryCallbacks.CategoryListener) {
			taskListeners.remove((CategoryCallbacks.CategoryListener) listener);
		} else {
			// Each narrow list is checked independently so a multi-interface listener is taken out
			// of every list it was added to.
			if (listener instanceof CategoryCallbacks.CategoryTaskListCallback) {
				loadListeners.remove((CategoryCallbacks.CategoryTaskListCallback) listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryTaskCallback) {
				completeListeners.remove((CategoryCallbacks.CategoryTaskCallback) listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryTaskSyncCallback) {
				manifestListeners.remove((CategoryCallbacks.CategoryTaskSyncCallback) listener);
			}
			if (listener instanceof CategoryCallbacks.TopCategoryCallback) {
				// From here the removals pass the object without a cast;
				// CopyOnWriteArrayList.remove(Object) matches by equals, so the result is the same
				// as with the casts above.
				topCategoryListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryStatCallback) {
				countListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryMapCallback) {
				categoryListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryGroupCallback) {
				memberListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryChangeCallback) {
				actionListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryCountCallback) {
				countByIdListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryDataCallback) {
				listListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryTaskMapCallback) {
				categoryMapListeners.remove(listener);
			}
			if (listener instanceof CategoryCallbacks.CategoryActionCallback) {
				actionStatusListeners.remove(listener);
			}
		}
	}
}
