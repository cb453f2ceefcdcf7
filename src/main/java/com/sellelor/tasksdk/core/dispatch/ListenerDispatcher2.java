/*
 * Hands each notification result to registered listeners on the main thread. Each
 * NotifyAllCallbacks method posts a CallbackRunnable through MainThreadRunner. Its deliver step
 * passes the code and result first to every aggregate listener, then to the category list or lists
 * that handle that event. addListener and removeListener put an object into, or take it out of,
 * those lists based on which interfaces it implements. The lists are the only shared state:
 * delivery reads them, and registration calls change them.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.api.SessionStatus;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.AtMsgCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyActionCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyAllCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyCountMapCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyCountsCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyFetchCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyIdCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyListCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyMarkCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyStringCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.NotifyTagCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.SessionStatusCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.TaskNotifyCallback;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks.UnreadCountsCallback;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.TaskNotify;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通知事件回调
 * <p>
 * 同时只能使用一种回调风格：
 * <li>1、事件聚合回调{@link NotifyAllCallbacks}</li>
 * <li>2、事件分类回调{@link NotifyActionCallback}、{@link NotifyFetchCallback}</li>
 */
public class ListenerDispatcher2 implements NotifyAllCallbacks {

	/**
	 * Aggregate listeners. Every event method loops over this list before its category list, so an
	 * aggregate listener sees an event before any category listener does. Copy-on-write lists let
	 * delivery iterate a snapshot. A listener that registers or unregisters during a callback
	 * therefore affects the next event, not the loop already running, and the iteration throws no
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<NotifyAllCallbacks> globalListeners = new CopyOnWriteArrayList<NotifyAllCallbacks>();
	/**
	 * Fed by two events, onNotifyMark and onNotifyClear, so a NotifyActionCallback must handle
	 * both.
	 */
	private CopyOnWriteArrayList<NotifyActionCallback> addedListeners = new CopyOnWriteArrayList<NotifyActionCallback>();
	/**
	 * Fed only by onNotifyFetch.
	 */
	private CopyOnWriteArrayList<NotifyFetchCallback> updatedListeners = new CopyOnWriteArrayList<NotifyFetchCallback>();
	/**
	 * Fed only by onNotifyIdLoad.
	 */
	private CopyOnWriteArrayList<NotifyIdCallback> flagListeners = new CopyOnWriteArrayList<NotifyIdCallback>();
	/**
	 * Fed only by onNotifyListLoad.
	 */
	private CopyOnWriteArrayList<NotifyListCallback> stateListeners = new CopyOnWriteArrayList<NotifyListCallback>();
	/**
	 * Fed only by onNotifyResult.
	 */
	private CopyOnWriteArrayList<NotifyCallback> unreadListeners = new CopyOnWriteArrayList<NotifyCallback>();
	/**
	 * Fed only by onTaskNotifyListLoad.
	 */
	private CopyOnWriteArrayList<TaskNotifyCallback> titleListeners = new CopyOnWriteArrayList<TaskNotifyCallback>();
	/**
	 * Fed by both onNotifyTagLoad and onNotifyTagCountLoad.
	 */
	private CopyOnWriteArrayList<NotifyTagCallback> kindListeners = new CopyOnWriteArrayList<NotifyTagCallback>();
	/**
	 * Fed only by onUnreadCountsQuery.
	 */
	private CopyOnWriteArrayList<UnreadCountsCallback> unreadCountListeners = new CopyOnWriteArrayList<UnreadCountsCallback>();
	/**
	 * Fed only by onNotifyCountMapResult.
	 */
	private CopyOnWriteArrayList<NotifyCountMapCallback> unreadMapListeners = new CopyOnWriteArrayList<NotifyCountMapCallback>();
	/**
	 * Fed only by onSessionStatusQuery.
	 */
	private CopyOnWriteArrayList<SessionStatusCallback> sessionListeners = new CopyOnWriteArrayList<SessionStatusCallback>();
	/**
	 * Fed by both onNotifyCountsLoad and onNotifyMemberMapLoad.
	 */
	private CopyOnWriteArrayList<NotifyCountsCallback> memberListeners = new CopyOnWriteArrayList<NotifyCountsCallback>();
	/**
	 * Fed by both onAtMsgListLoad and onAtMsgIdsLoad.
	 */
	private CopyOnWriteArrayList<AtMsgCallback> atMsgListeners = new CopyOnWriteArrayList<AtMsgCallback>();
	/**
	 * Fed only by onNotifyStringLoad.
	 */
	private CopyOnWriteArrayList<NotifyStringCallback> idListeners = new CopyOnWriteArrayList<NotifyStringCallback>();
	/**
	 * Fed by both onNotifyLoad and onNotifyUpdate.
	 */
	private CopyOnWriteArrayList<NotifyMarkCallback> readListeners = new CopyOnWriteArrayList<NotifyMarkCallback>();

	/**
	 * Delivery is queued through MainThreadRunner instead of run inline, so listener code runs on
	 * the main thread. Listeners see the code and result passed to deliver. Every event method
	 * below follows this same shape and differs only in the callback name and the category list.
	 */
	@Override
	public void onNotifyMark(final int errCode, final ReturnData<Notify> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Notify>(errCode, result) {
			@Override
			public void deliver(int code, ReturnData<Notify> result) {
				// Aggregate listeners are served first, then category listeners. addListener
				// returns early for aggregates, so one object is never in both groups. Each
				// registration therefore gets this event once.
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyMark(code, result);
				}
				// Also used by onNotifyClear, so the same NotifyActionCallback objects see both
				// mark and clear results.
				for (NotifyActionCallback l : addedListeners) {
					l.onNotifyMark(code, result);
				}
			}
		});

	}

	@Override
	public void onNotifyIdLoad(int errCode, final ReturnData result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyIdLoad(code, result);
				}
				// This event reaches only flagListeners beyond the aggregates; a listener
				// implementing only other category interfaces never sees it.
				for (NotifyIdCallback l : flagListeners) {
					l.onNotifyIdLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyListLoad(int errCode, final ReturnData result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyListLoad(code, result);
				}
				// Only NotifyListCallback objects get list loads. Single-notify results go through
				// onNotifyResult and unreadListeners instead.
				for (NotifyListCallback l : stateListeners) {
					l.onNotifyListLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyResult(final int errCode, final ReturnData<Notify> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Notify>(errCode, result) {
			@Override
			public void deliver(int code, ReturnData<Notify> result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyResult(code, result);
				}
				// unreadListeners holds NotifyCallback objects, and this is the only event that
				// reaches them.
				for (NotifyCallback l : unreadListeners) {
					l.onNotifyResult(code, result);
				}
			}
		});
	}

	@Override
	public void onUnreadCountsQuery(int errCode, final ReturnData<Map<String, Integer>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onUnreadCountsQuery(code, result);
				}
				// Unread-count queries and count-map results arrive as the same map type but go to
				// separate lists. A listener that wants both must implement both
				// UnreadCountsCallback and NotifyCountMapCallback.
				for (UnreadCountsCallback l : unreadCountListeners) {
					l.onUnreadCountsQuery(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyCountMapResult(int errCode, final ReturnData<Map<String, Integer>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyCountMapResult(code, result);
				}
				for (NotifyCountMapCallback l : unreadMapListeners) {
					l.onNotifyCountMapResult(code, result);
				}
			}
		});
	}

	@Override
	public void onSessionStatusQuery(int errCode, final ReturnData<List<SessionStatus>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onSessionStatusQuery(code, result);
				}
				// Session status results reach only SessionStatusCallback objects beyond the
				// aggregates.
				for (SessionStatusCallback l : sessionListeners) {
					l.onSessionStatusQuery(code, result);
				}
			}
		});
	}

	@Override
	public void onTaskNotifyListLoad(int errCode, final ReturnData<List<TaskNotify>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onTaskNotifyListLoad(code, result);
				}
				// titleListeners holds TaskNotifyCallback objects, and this task list load is
				// their only event.
				for (TaskNotifyCallback l : titleListeners) {
					l.onTaskNotifyListLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyTagLoad(int errCode, final ReturnData result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyTagLoad(code, result);
				}
				// kindListeners also receives onNotifyTagCountLoad below, so one NotifyTagCallback
				// gets both tag events in the order they are posted.
				for (NotifyTagCallback l : kindListeners) {
					l.onNotifyTagLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyTagCountLoad(int errCode, final ReturnData<Map<String, Integer>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyTagCountLoad(code, result);
				}
				// Same list as onNotifyTagLoad; a tag listener gets tag counts without registering
				// again.
				for (NotifyTagCallback l : kindListeners) {
					l.onNotifyTagCountLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onAtMsgListLoad(int errCode, final ReturnData<List<AtMsg>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onAtMsgListLoad(code, result);
				}
				// atMsgListeners also receives onAtMsgIdsLoad, so an AtMsgCallback handles both
				// the message list and the id array form.
				for (AtMsgCallback l : atMsgListeners) {
					l.onAtMsgListLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onAtMsgIdsLoad(int errCode, final ReturnData<long[]> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onAtMsgIdsLoad(code, result);
				}
				// Same list as onAtMsgListLoad, carrying a long array result instead of an AtMsg
				// list.
				for (AtMsgCallback l : atMsgListeners) {
					l.onAtMsgIdsLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyStringLoad(int errCode, final ReturnData<String> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyStringLoad(code, result);
				}
				// idListeners holds NotifyStringCallback objects, and only this string result
				// reaches them.
				for (NotifyStringCallback l : idListeners) {
					l.onNotifyStringLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyCountsLoad(int errCode, final ReturnData<Map<String, Integer>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyCountsLoad(code, result);
				}
				// memberListeners also receives onNotifyMemberMapLoad, so one NotifyCountsCallback
				// gets both counts and member maps.
				for (NotifyCountsCallback l : memberListeners) {
					l.onNotifyCountsLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyMemberMapLoad(int errCode, final ReturnData<Map<String, List<Member>>> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable(errCode, result) {
			@Override
			public void deliver(int code, ReturnData result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyMemberMapLoad(code, result);
				}
				// Same list as onNotifyCountsLoad.
				for (NotifyCountsCallback l : memberListeners) {
					l.onNotifyMemberMapLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyClear(int errCode, final ReturnData<Notify> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Notify>(errCode, result) {
			@Override
			public void deliver(int code, ReturnData<Notify> result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyClear(code, result);
				}
				// Shares addedListeners with onNotifyMark.
				for (NotifyActionCallback l : addedListeners) {
					l.onNotifyClear(code, result);
				}
			}
		});

	}

	@Override
	public void onNotifyFetch(int errCode, final ReturnData<Notify> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Notify>(errCode, result) {
			@Override
			public void deliver(int code, ReturnData<Notify> result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyFetch(code, result);
				}
				// updatedListeners receives only fetch results, not mark or clear.
				for (NotifyFetchCallback l : updatedListeners) {
					l.onNotifyFetch(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyLoad(int errCode, final ReturnData<Notify> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Notify>(errCode, result) {
			@Override
			public void deliver(int code, ReturnData<Notify> result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyLoad(code, result);
				}
				// readListeners also gets onNotifyUpdate, so a NotifyMarkCallback must handle both
				// load and update.
				for (NotifyMarkCallback l : readListeners) {
					l.onNotifyLoad(code, result);
				}
			}
		});
	}

	@Override
	public void onNotifyUpdate(int errCode, final ReturnData<Notify> result) {
		MainThreadRunner.runOnMainThread(new CallbackRunnable<Notify>(errCode, result) {
			@Override
			public void deliver(int code, ReturnData<Notify> result) {
				for (NotifyAllCallbacks l : globalListeners) {
					l.onNotifyUpdate(code, result);
				}
				// Same list as onNotifyLoad.
				for (NotifyMarkCallback l : readListeners) {
					l.onNotifyUpdate(code, result);
				}
			}
		});
	}

	/**
	 * Adds the object to every category list whose interface it implements. For example, an object
	 * implementing NotifyActionCallback and NotifyTagCallback lands in addedListeners and
	 * kindListeners, and then gets mark, clear, tag and tag-count events. A null argument fails
	 * every instanceof test and is ignored. There is no duplicate check: adding the same object
	 * twice makes it get each event twice until it is removed twice.
	 */
	public void addListener(Object l) {
		// An aggregate listener is registered only as such, never per category
		if (l instanceof NotifyAllCallbacks) {
			// The early return matters. Without it, an object that also implemented a category
			// interface would get that category's events twice: once as an aggregate and once from
			// the category list.
			globalListeners.add((NotifyAllCallbacks) l);
			return;
		}

		// These are separate ifs, not else-ifs, so each implemented interface adds its own entry.
		if (l instanceof NotifyActionCallback)
			addedListeners.add((NotifyActionCallback) l);
		if (l instanceof NotifyFetchCallback)
			updatedListeners.add((NotifyFetchCallback) l);
		if (l instanceof NotifyIdCallback)
			flagListeners.add((NotifyIdCallback) l);
		if (l instanceof NotifyListCallback)
			stateListeners.add((NotifyListCallback) l);
		if (l instanceof NotifyCallback)
			unreadListeners.add((NotifyCallback) l);
		if (l instanceof TaskNotifyCallback)
			titleListeners.add((TaskNotifyCallback) l);
		if (l instanceof NotifyTagCallback)
			kindListeners.add((NotifyTagCallback) l);
		if (l instanceof UnreadCountsCallback)
			unreadCountListeners.add((UnreadCountsCallback) l);
		if (l instanceof NotifyCountMapCallback)
			unreadMapListeners.add((NotifyCountMapCallback) l);
		if (l instanceof SessionStatusCallback)
			sessionListeners.add((SessionStatusCallback) l);
		if (l instanceof NotifyCountsCallback)
			memberListeners.add((NotifyCountsCallback) l);
		if (l instanceof AtMsgCallback)
			atMsgListeners.add((AtMsgCallback) l);
		if (l instanceof NotifyStringCallback)
			idListeners.add((NotifyStringCallback) l);
		if (l instanceof NotifyMarkCallback)
			readListeners.add((NotifyMarkCallback) l);
	}

	/**
	 * Follows the same instanceof routing as addListener, so an object is taken out of exactly the
	 * lists it was put in. CopyOnWriteArrayList.remove drops only the first equal entry, so one
	 * call undoes one registration. Removing an object that was never added, or null, changes
	 * nothing.
	 */
	public void removeListener(Object l) {
		// An aggregate is removed only from globalListeners, matching addListener, which never
		// puts it in a category list.
		if (l instanceof NotifyAllCallbacks) {
			globalListeners.remove(l);
			return;
		}

		// As with adding, an object implementing several category interfaces is removed from each
		// of their lists in this one call.
		if (l instanceof NotifyActionCallback)
			addedListeners.remove(l);
		if (l instanceof NotifyFetchCallback)
			updatedListeners.remove(l);
		if (l instanceof NotifyIdCallback)
			flagListeners.remove(l);
		if (l instanceof NotifyListCallback)
			stateListeners.remove(l);
		if (l instanceof NotifyCallback)
			unreadListeners.remove(l);
		if (l instanceof TaskNotifyCallback)
			titleListeners.remove(l);
		if (l instanceof NotifyTagCallback)
			kindListeners.remove(l);
		if (l instanceof UnreadCountsCallback)
			unreadCountListeners.remove(l);
		if (l instanceof NotifyCountMapCallback)
			unreadMapListeners.remove(l);
		if (l instanceof SessionStatusCallback)
			sessionListeners.remove(l);
		if (l instanceof NotifyCountsCallback)
			memberListeners.remove(l);
		if (l instanceof AtMsgCallback)
			atMsgListeners.remove(l);
		if (l instanceof NotifyStringCallback)
			idListeners.remove(l);
		if (l instanceof NotifyMarkCallback)
			readListeners.remove(l);
	}
}
