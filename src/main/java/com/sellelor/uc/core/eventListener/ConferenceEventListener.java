/*
 * Fans conference events out to registered listeners. This class itself implements
 * IConferenceEvent, and each callback it receives is wrapped in a Runnable handed to
 * MainThreadUtil.runOnMainThread. When that Runnable runs, it calls the listeners in the matching
 * per-event vector and in mConferenceEvents. Listeners arrive through registerEventListener as
 * plain Objects and are sorted by instanceof: a full IConferenceEvent implementation is kept only
 * in mConferenceEvents, while an object implementing only narrow per-event interfaces goes into
 * one vector per interface. unregisterEventListener removes the object from each vector whose type
 * it matches.
 */
package com.sellelor.uc.core.eventListener;

import com.sellelor.uc.Interfaces.event.IConferenceEvent;
import com.sellelor.uc.base.util.MainThreadUtil;
import com.sellelor.uc.biz.conf.ConfSummInfo;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.InstantConference;

import java.util.List;
import java.util.Vector;

/**
 * @Description: Monitor the event for conference and callback to the main thread
 */
public class ConferenceEventListener implements IConferenceEvent {

	/**
	 * Holds listeners that implement the whole IConferenceEvent interface; each handler below
	 * calls them next to the matching narrow vector. Vector synchronizes each single add, remove
	 * and contains call, so individual calls from different threads do not corrupt it.
	 */
	private Vector<IConferenceEvent> mConferenceEvents = new Vector<IConferenceEvent>();

	/**
	 * Each vector from here down holds listeners for one event only. It never holds objects that
	 * also implement IConferenceEvent, because registerEventListener skips those. An object
	 * implementing several narrow interfaces sits in several of these vectors at once.
	 */
	private Vector<OnConferenceAddedListener> mOnConferenceAddedListeners = new Vector<OnConferenceAddedListener>();

	private Vector<OnConferenceCallErrorListener> mOnConferenceCallErrorListeners = new Vector<OnConferenceCallErrorListener>();

	private Vector<OnSharedUserListReceivedListener> mOnSharedUserListReceivedListeners = new Vector<OnSharedUserListReceivedListener>();

	private Vector<OnConferenceListReceivedListener> mOnConferenceListReceivedListeners = new Vector<OnConferenceListReceivedListener>();

	private Vector<OnConferenceCreatedListener> mOnConferenceCreatedListeners = new Vector<OnConferenceCreatedListener>();

	private Vector<OnConferenceUpdatedListener> mOnConferenceUpdatedListeners = new Vector<OnConferenceUpdatedListener>();

	private Vector<OnConferenceForwardedListener> mOnConferenceForwardedListeners = new Vector<OnConferenceForwardedListener>();

	private Vector<OnConferenceJoinedListener> mOnConferenceJoinedListeners = new Vector<OnConferenceJoinedListener>();

	private Vector<OnConferenceAcceptedListener> mOnConferenceAcceptedListeners = new Vector<OnConferenceAcceptedListener>();

	private Vector<OnConferenceRejectedListener> mOnConferenceRejectedListeners = new Vector<OnConferenceRejectedListener>();

	private Vector<OnConferenceCanceledListener> mOnConferenceCanceledListeners = new Vector<OnConferenceCanceledListener>();

	private Vector<OnConferenceDeletedListener> mOnConferenceDeletedListeners = new Vector<OnConferenceDeletedListener>();

	private Vector<OnSummaryListForConferenceReceivedListener> mOnSummaryListForConferenceReceivedListeners = new Vector<OnSummaryListForConferenceReceivedListener>();

	private Vector<OnConferenceSummaryInfoReceivedListener> mOnConferenceSummaryInfoReceivedListeners = new Vector<OnConferenceSummaryInfoReceivedListener>();

	private Vector<OnConferenceListForGroupReceivedListener> mOnConferenceListForGroupReceivedListeners = new Vector<OnConferenceListForGroupReceivedListener>();

	private Vector<OnConferenceDetailReceivedListener> mOnConferenceDetailReceivedListeners = new Vector<OnConferenceDetailReceivedListener>();

	private Vector<OnConferenceInvitationReceivedListener> mOnConferenceInvitationReceivedListeners = new Vector<OnConferenceInvitationReceivedListener>();

	private Vector<OnConferenceRemindReceivedListener> mOnConferenceRemindReceivedListeners = new Vector<OnConferenceRemindReceivedListener>();

	private Vector<OnInstantConferenceInvitationReceivedListener> mOnInstantConferenceInvitationReceivedListeners = new Vector<OnInstantConferenceInvitationReceivedListener>();

	private Vector<OnInstantConferenceAcceptedListener> mOnInstantConferenceAcceptedListeners = new Vector<OnInstantConferenceAcceptedListener>();

	private Vector<OnInstantConferenceRejectedListener> mOnInstantConferenceRejectedListeners = new Vector<OnInstantConferenceRejectedListener>();

	/**
	 * 注册事件监听器
	 * 
	 * @param listener
	 * @return void
	 * 
	 */
	public void registerEventListener(Object listener) {
		// isConferenceEvent is true whenever the listener implements IConferenceEvent, whether or
		// not this call itself adds it to mConferenceEvents.
		boolean isConferenceEvent = listener instanceof IConferenceEvent;
		// contains compares with equals, so registering the same object twice leaves a single
		// entry and one call per event. A null listener fails every instanceof test and is
		// silently ignored by each branch.
		if (isConferenceEvent && !mConferenceEvents.contains(listener)) {
			mConferenceEvents.add((IConferenceEvent) listener);
		}

		// The !isConferenceEvent test keeps a full IConferenceEvent implementation out of the
		// narrow vectors even when it also implements this interface. Otherwise it would be called
		// twice for one event, once from each loop in the handler.
		if (listener instanceof OnConferenceAddedListener && !isConferenceEvent
				&& !mOnConferenceAddedListeners.contains(listener)) {
			mOnConferenceAddedListeners.add((OnConferenceAddedListener) listener);
		}

		if (listener instanceof OnConferenceCallErrorListener && !isConferenceEvent
				&& !mOnConferenceCallErrorListeners.contains(listener)) {
			mOnConferenceCallErrorListeners.add((OnConferenceCallErrorListener) listener);
		}

		if (listener instanceof OnSharedUserListReceivedListener && !isConferenceEvent
				&& !mOnSharedUserListReceivedListeners.contains(listener)) {
			mOnSharedUserListReceivedListeners.add((OnSharedUserListReceivedListener) listener);
		}

		if (listener instanceof OnConferenceListReceivedListener && !isConferenceEvent
				&& !mOnConferenceListReceivedListeners.contains(listener)) {
			mOnConferenceListReceivedListeners.add((OnConferenceListReceivedListener) listener);
		}

		// An object registered here receives OnConferenceCreated without sharedUserId, because the
		// handler passes that value only to mConferenceEvents listeners.
		if (listener instanceof OnConferenceCreatedListener && !isConferenceEvent
				&& !mOnConferenceCreatedListeners.contains(listener)) {
			mOnConferenceCreatedListeners.add((OnConferenceCreatedListener) listener);
		}

		if (listener instanceof OnConferenceUpdatedListener && !isConferenceEvent
				&& !mOnConferenceUpdatedListeners.contains(listener)) {
			mOnConferenceUpdatedListeners.add((OnConferenceUpdatedListener) listener);
		}

		if (listener instanceof OnConferenceForwardedListener && !isConferenceEvent
				&& !mOnConferenceForwardedListeners.contains(listener)) {
			mOnConferenceForwardedListeners.add((OnConferenceForwardedListener) listener);
		}

		if (listener instanceof OnConferenceJoinedListener && !isConferenceEvent
				&& !mOnConferenceJoinedListeners.contains(listener)) {
			mOnConferenceJoinedListeners.add((OnConferenceJoinedListener) listener);
		}

		if (listener instanceof OnConferenceAcceptedListener && !isConferenceEvent
				&& !mOnConferenceAcceptedListeners.contains(listener)) {
			mOnConferenceAcceptedListeners.add((OnConferenceAcceptedListener) listener);
		}

		if (listener instanceof OnConferenceRejectedListener && !isConferenceEvent
				&& !mOnConferenceRejectedListeners.contains(listener)) {
			mOnConferenceRejectedListeners.add((OnConferenceRejectedListener) listener);
		}

		if (listener instanceof OnConferenceCanceledListener && !isConferenceEvent
				&& !mOnConferenceCanceledListeners.contains(listener)) {
			mOnConferenceCanceledListeners.add((OnConferenceCanceledListener) listener);
		}

		if (listener instanceof OnConferenceDeletedListener && !isConferenceEvent
				&& !mOnConferenceDeletedListeners.contains(listener)) {
			mOnConferenceDeletedListeners.add((OnConferenceDeletedListener) listener);
		}

		if (listener instanceof OnSummaryListForConferenceReceivedListener && !isConferenceEvent
				&& !mOnSummaryListForConferenceReceivedListeners.contains(listener)) {
			mOnSummaryListForConferenceReceivedListeners.add((OnSummaryListForConferenceReceivedListener) listener);
		}

		if (listener instanceof OnConferenceSummaryInfoReceivedListener && !isConferenceEvent
				&& !mOnConferenceSummaryInfoReceivedListeners.contains(listener)) {
			mOnConferenceSummaryInfoReceivedListeners.add((OnConferenceSummaryInfoReceivedListener) listener);
		}

		if (listener instanceof OnConferenceListForGroupReceivedListener && !isConferenceEvent
				&& !mOnConferenceListForGroupReceivedListeners.contains(listener)) {
			mOnConferenceListForGroupReceivedListeners.add((OnConferenceListForGroupReceivedListener) listener);
		}

		if (listener instanceof OnConferenceDetailReceivedListener && !isConferenceEvent
				&& !mOnConferenceDetailReceivedListeners.contains(listener)) {
			mOnConferenceDetailReceivedListeners.add((OnConferenceDetailReceivedListener) listener);
		}

		// The invitation, remind and instant-conference vectors registered from here on are
		// dispatched after mConferenceEvents in their handlers, rather than before it as for the
		// events above.
		if (listener instanceof OnConferenceInvitationReceivedListener && !isConferenceEvent
				&& !mOnConferenceInvitationReceivedListeners.contains(listener)) {
			mOnConferenceInvitationReceivedListeners.add((OnConferenceInvitationReceivedListener) listener);
		}

		if (listener instanceof OnConferenceRemindReceivedListener && !isConferenceEvent
				&& !mOnConferenceRemindReceivedListeners.contains(listener)) {
			mOnConferenceRemindReceivedListeners.add((OnConferenceRemindReceivedListener) listener);
		}

		if (listener instanceof OnInstantConferenceInvitationReceivedListener && !isConferenceEvent
				&& !mOnInstantConferenceInvitationReceivedListeners.contains(listener)) {
			mOnInstantConferenceInvitationReceivedListeners.add((OnInstantConferenceInvitationReceivedListener) listener);
		}

		if (listener instanceof OnInstantConferenceAcceptedListener && !isConferenceEvent
				&& !mOnInstantConferenceAcceptedListeners.contains(listener)) {
			mOnInstantConferenceAcceptedListeners.add((OnInstantConferenceAcceptedListener) listener);
		}

		if (listener instanceof OnInstantConferenceRejectedListener && !isConferenceEvent
				&& !mOnInstantConferenceRejectedListeners.contains(listener)) {
			mOnInstantConferenceRejectedListeners.add((OnInstantConferenceRejectedListener) listener);
		}

	}

	/**
	 * 注销事件监听器
	 * 
	 * @param listener
	 * @return void
	 * 
	 */
	public void unregisterEventListener(Object listener) {
		// No isConferenceEvent check is needed when removing. Vector.remove changes nothing when
		// the object is absent, so trying every interface the object implements is harmless for
		// vectors it was never added to. remove drops only the first equal entry, which is enough
		// because registration never stores duplicates.
		if (listener instanceof OnConferenceAddedListener) {
			mOnConferenceAddedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceCallErrorListener) {
			mOnConferenceCallErrorListeners.remove(listener);
		}
		if (listener instanceof OnSharedUserListReceivedListener) {
			mOnSharedUserListReceivedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceListReceivedListener) {
			mOnConferenceListReceivedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceCreatedListener) {
			mOnConferenceCreatedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceUpdatedListener) {
			mOnConferenceUpdatedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceForwardedListener) {
			mOnConferenceForwardedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceJoinedListener) {
			mOnConferenceJoinedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceAcceptedListener) {
			mOnConferenceAcceptedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceRejectedListener) {
			mOnConferenceRejectedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceCanceledListener) {
			mOnConferenceCanceledListeners.remove(listener);
		}
		if (listener instanceof OnConferenceDeletedListener) {
			mOnConferenceDeletedListeners.remove(listener);
		}
		if (listener instanceof OnSummaryListForConferenceReceivedListener) {
			mOnSummaryListForConferenceReceivedListeners.remove(listener);
		}
		if (listener instanceof OnConferenceSummaryInfoReceivedListener) {
			mOnConferenceSummaryInfoReceivedListeners.remove(listener);
		}

		if (listener instanceof OnConferenceListForGroupReceivedListener) {
			mOnConferenceListForGroupReceivedListeners.remove(listener);
		}

		if (listener instanceof OnConferenceDetailReceivedListener) {
			mOnConferenceDetailReceivedListeners.remove(listener);
		}

		if (listener instanceof OnConferenceInvitationReceivedListener) {
			mOnConferenceInvitationReceivedListeners.remove(listener);
		}

		if (listener instanceof OnConferenceRemindReceivedListener) {
			mOnConferenceRemindReceivedListeners.remove(listener);
		}

		if (listener instanceof OnInstantConferenceInvitationReceivedListener) {
			mOnInstantConferenceInvitationReceivedListeners.remove(listener);
		}

		if (listener instanceof OnInstantConferenceAcceptedListener) {
			mOnInstantConferenceAcceptedListeners.remove(listener);
		}

		if (listener instanceof OnInstantConferenceRejectedListener) {
			mOnInstantConferenceRejectedListeners.remove(listener);
		}

		// A listener removed here before a queued Runnable runs is not called by that Runnable,
		// because the loops read the vectors only when they run, not when the event arrived.
		if (listener instanceof IConferenceEvent) {
			mConferenceEvents.remove(listener);
		}
	}

	/**
	 * Each handler below follows this pattern. Its parameters are final so the anonymous Runnable
	 * can capture them, and the listeners are called only inside that Runnable, never from the
	 * handler's own body.
	 */
	@Override
	public void OnConferenceAdded(final int requestId, final Conference conf) {
		// Narrow listeners are called before those in mConferenceEvents. If any callback throws,
		// the exception leaves run(), and every remaining listener in this loop and the next
		// misses the event.
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// This loop walks a snapshot taken with toArray, so changes to the vector during it
				// do not disturb it. Vector's for-each iterator, used by the other dispatch loops in
				// this class, is fail-fast: if a callback registers or unregisters a listener in the
				// same vector, or another thread changes it during the loop, the next step of the
				// loop throws ConcurrentModificationException.
				for (OnConferenceAddedListener l : mOnConferenceAddedListeners.toArray(new OnConferenceAddedListener[0])) {
					l.OnConferenceAdded(requestId, conf);
				}
				// This loop walks the live mConferenceEvents, not a snapshot, so the toArray
				// protection above covers only the narrow listeners of this event.
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceAdded(requestId, conf);
				}
			}
		});
	}

	/**
	 * failReason and failReasonDesc are passed through to both listener sets unchanged; nothing
	 * here inspects or maps the failure code.
	 */
	@Override
	public void OnConferenceCallError(final int requestId, final int failReason, final String failReasonDesc) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceCallErrorListener l : mOnConferenceCallErrorListeners) {
					l.OnConferenceCallError(requestId, failReason, failReasonDesc);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceCallError(requestId, failReason, failReasonDesc);
				}
			}
		});

	}

	/**
	 * sharedUserIdList is the same List instance for every listener, so a listener that modifies
	 * it changes what each later listener in both loops receives.
	 */
	@Override
	public void OnSharedUserListReceived(final int requestId, final List<Integer> sharedUserIdList) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnSharedUserListReceivedListener l : mOnSharedUserListReceivedListeners) {
					l.OnSharedUserListReceived(requestId, sharedUserIdList);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnSharedUserListReceived(requestId, sharedUserIdList);
				}
			}
		});
	}

	/**
	 * Scheduled conference lists reach the narrow listeners first and then mConferenceEvents,
	 * within one run of the Runnable.
	 */
	@Override
	public void OnConferenceListReceived(final int requestId, final List<Conference> conferenceList) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceListReceivedListener l : mOnConferenceListReceivedListeners) {
					l.OnConferenceListReceived(requestId, conferenceList);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceListReceived(requestId, conferenceList);
				}
			}
		});

	}

	/**
	 * sharedUserId is dropped for narrow listeners. OnConferenceCreatedListener is called with
	 * requestId and conf only, while mConferenceEvents listeners receive all three values.
	 */
	@Override
	public void OnConferenceCreated(final int requestId, final int sharedUserId, final Conference conf) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Only two arguments go to narrow listeners here, so code needing the shared user
				// id must register a full IConferenceEvent instead.
				for (OnConferenceCreatedListener l : mOnConferenceCreatedListeners) {
					l.OnConferenceCreated(requestId, conf);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceCreated(requestId, sharedUserId, conf);
				}
			}
		});

	}

	/**
	 * Uses the same split as OnConferenceCreated: sharedUserId reaches only mConferenceEvents
	 * listeners, and narrow listeners get requestId and conf.
	 */
	@Override
	public void OnConferenceUpdated(final int requestId, final int sharedUserId, final Conference conf) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceUpdatedListener l : mOnConferenceUpdatedListeners) {
					l.OnConferenceUpdated(requestId, conf);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceUpdated(requestId, sharedUserId, conf);
				}
			}
		});

	}

	/**
	 * Only requestId is passed on; no conference object or id travels with this event.
	 */
	@Override
	public void OnConferenceForwarded(final int requestId) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceForwardedListener l : mOnConferenceForwardedListeners) {
					l.OnConferenceForwarded(requestId);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceForwarded(requestId);
				}
			}
		});
	}

	/**
	 * Like forwarding, a join carries only the request id to both listener sets.
	 */
	@Override
	public void OnConferenceJoined(final int requestId) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceJoinedListener l : mOnConferenceJoinedListeners) {
					l.OnConferenceJoined(requestId);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceJoined(requestId);
				}
			}
		});
	}

	/**
	 * Accepted, rejected and canceled events share one shape: request id, conference id, then the
	 * acting user's id, passed in that order to both listener sets.
	 */
	@Override
	public void OnConferenceAccepted(final int requestId, final int confId, final int acceptUserId) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceAcceptedListener l : mOnConferenceAcceptedListeners) {
					l.OnConferenceAccepted(requestId, confId, acceptUserId);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceAccepted(requestId, confId, acceptUserId);
				}
			}
		});
	}

	@Override
	public void OnConferenceRejected(final int requestId, final int confId, final int rejectedUserId) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceRejectedListener l : mOnConferenceRejectedListeners) {
					l.OnConferenceRejected(requestId, confId, rejectedUserId);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceRejected(requestId, confId, rejectedUserId);
				}
			}
		});
	}

	@Override
	public void OnConferenceCanceled(final int requestId, final int confId, final int cancelUserId) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceCanceledListener l : mOnConferenceCanceledListeners) {
					l.OnConferenceCanceled(requestId, confId, cancelUserId);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceCanceled(requestId, confId, cancelUserId);
				}
			}
		});
	}

	/**
	 * requestId and confId are forwarded unchanged. Both listener sets see the same pair, and
	 * narrow listeners are called first.
	 */
	@Override
	public void OnConferenceDeleted(final int requestId, final int confId) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceDeletedListener l : mOnConferenceDeletedListeners) {
					l.OnConferenceDeleted(requestId, confId);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceDeleted(requestId, confId);
				}
			}
		});
	}

	/**
	 * Summary lists and summary info use separate vectors, so a listener wanting both must
	 * implement both narrow interfaces or the full IConferenceEvent.
	 */
	@Override
	public void OnSummaryListForConferenceReceived(final int requestId, final List<ConfSummary> confSummList) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnSummaryListForConferenceReceivedListener l : mOnSummaryListForConferenceReceivedListeners) {
					l.OnSummaryListForConferenceReceived(requestId, confSummList);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnSummaryListForConferenceReceived(requestId, confSummList);
				}
			}
		});
	}

	@Override
	public void OnConferenceSummaryInfoReceived(final int requestId, final ConfSummInfo confSummInfo) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceSummaryInfoReceivedListener l : mOnConferenceSummaryInfoReceivedListeners) {
					l.OnConferenceSummaryInfoReceived(requestId, confSummInfo);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceSummaryInfoReceived(requestId, confSummInfo);
				}
			}
		});
	}

	/**
	 * Group and detail results carry the same List<Conference> type as OnConferenceListReceived
	 * but use their own vectors, so a listener registered for one does not hear the others.
	 */
	@Override
	public void OnConferenceListForGroupReceived(final int requestId, final List<Conference> conferenceList) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceListForGroupReceivedListener l : mOnConferenceListForGroupReceivedListeners) {
					l.OnConferenceListForGroupReceived(requestId, conferenceList);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceListForGroupReceived(requestId, conferenceList);
				}
			}
		});
	}

	@Override
	public void OnConferenceDetailReceived(final int requestId, final List<Conference> conferenceList) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (OnConferenceDetailReceivedListener l : mOnConferenceDetailReceivedListeners) {
					l.OnConferenceDetailReceived(requestId, conferenceList);
				}
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceDetailReceived(requestId, conferenceList);
				}
			}
		});
	}

	/**
	 * From this handler on, mConferenceEvents is iterated before the narrow vector. A full
	 * listener that throws here therefore keeps every narrow invitation listener from being
	 * called.
	 */
	@Override
	public void OnConferenceInvitationReceived(final int sharedUserId, final Conference conference) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceInvitationReceived(sharedUserId, conference);
				}
				for (OnConferenceInvitationReceivedListener l : mOnConferenceInvitationReceivedListeners) {
					l.OnConferenceInvitationReceived(sharedUserId, conference);
				}
			}
		});
	}

	/**
	 * confId and the long startTime are passed through untouched; this class does not read or
	 * convert the time value.
	 */
	@Override
	public void OnConferenceRemindReceived(final int confId, final long startTime) {
		MainThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnConferenceRemindReceived(confId, startTime);
				}
				for (OnConferenceRemindReceivedListener l : mOnConferenceRemindReceivedListeners) {
					l.OnConferenceRemindReceived(confId, startTime);
				}
			}
		});
	}

	/**
	 * Instant invitations use a vector separate from OnConferenceInvitationReceived and carry the
	 * inviting user's id rather than a shared user id.
	 */
	@Override
	public void OnInstantConferenceInvitationReceived(final int inviteUserId, final InstantConference instantConference) {
		MainThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnInstantConferenceInvitationReceived(inviteUserId, instantConference);
				}
				for (OnInstantConferenceInvitationReceivedListener l : mOnInstantConferenceInvitationReceivedListeners) {
					l.OnInstantConferenceInvitationReceived(inviteUserId, instantConference);
				}

			}
		});
	}

	/**
	 * Unlike the created and updated events, the narrow listener here receives exactly the same
	 * four arguments as the full one, including isReserve.
	 */
	@Override
	public void OnInstantConferenceAccepted(final int acceptUserId, final int confId, final int sharedUserId, final boolean isReserve) {
		MainThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnInstantConferenceAccepted(acceptUserId, confId, sharedUserId, isReserve);
				}
				for (OnInstantConferenceAcceptedListener l : mOnInstantConferenceAcceptedListeners) {
					l.OnInstantConferenceAccepted(acceptUserId, confId, sharedUserId, isReserve);
				}
			}
		});
	}

	/**
	 * The rejecting user's id, confId and isReserve go to mConferenceEvents first and then to the
	 * narrow vector.
	 */
	@Override
	public void OnInstantConferenceRejected(final int rejectUserId, final int confId, final boolean isReserve) {
		MainThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (IConferenceEvent l : mConferenceEvents) {
					l.OnInstantConferenceRejected(rejectUserId, confId, isReserve);
				}
				for (OnInstantConferenceRejectedListener l : mOnInstantConferenceRejectedListeners) {
					// Narrow listeners are reached through their own method,
					// OnInstantonferenceRejected, which takes the same three arguments as the
					// IConferenceEvent callback above.
					l.OnInstantonferenceRejected(rejectUserId, confId, isReserve);
				}
			}
		});

	}


}
