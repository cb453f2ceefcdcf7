/*
 * Dispatches two kinds of notifications to registered listeners: profile-completion notices
 * carrying a list of custom tags, and password-rule updates. Objects implementing the full
 * INotificationEvent go into one list, and objects implementing just one of the two
 * single-callback interfaces go into per-callback lists. Each incoming notification posts one
 * Runnable through MainThreadUtil that calls the full listeners first and the matching
 * single-callback listeners after them. Registration differs from the sibling dispatchers only in
 * the added flag, which keeps a newly added full listener out of the other lists.
 */
package com.sellelor.uc.core.eventListener;

import com.sellelor.uc.Interfaces.event.INotificationEvent;
import com.sellelor.uc.base.util.MainThreadUtil;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.thrift.PwdComplexType;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NotificationEventListener implements INotificationEvent {

    private Vector<INotificationEvent> mNotificationEvents = new Vector<INotificationEvent>();

    private Vector<INotificationEvent.OnCompleteInfoNotificationReceivedListener> mOnCompleteInfoNotificationReceivedListeners = new Vector<INotificationEvent.OnCompleteInfoNotificationReceivedListener>();

    private Vector<INotificationEvent.OnPasswordRuleUpdatedNotificationReceivedListener> mOnPasswordRuleUpdatedNotificationReceivedListeners = new Vector<INotificationEvent.OnPasswordRuleUpdatedNotificationReceivedListener>();


    public void registerEventListener(Object obj) {
        // an object newly added as a full event listener is not added to the single-callback lists as well
        boolean added = false;
        // Example: a new object implementing both INotificationEvent and
        // OnCompleteInfoNotificationReceivedListener lands only here, so it hears each completion
        // notice once, from the first dispatch loop.
        if (obj instanceof INotificationEvent) {
            if (!mNotificationEvents.contains(obj)) {
                mNotificationEvents.add((INotificationEvent) obj);
                added = true;
            }
        }

        // When added is false, either the object is not an INotificationEvent or it was already in
        // mNotificationEvents. In both cases it is filed under each single callback it implements.
        if (obj instanceof INotificationEvent.OnCompleteInfoNotificationReceivedListener && !added) {
            if (!mOnCompleteInfoNotificationReceivedListeners.contains(obj)) {
                mOnCompleteInfoNotificationReceivedListeners.add((INotificationEvent.OnCompleteInfoNotificationReceivedListener) obj);
            }
        }

        if (obj instanceof INotificationEvent.OnPasswordRuleUpdatedNotificationReceivedListener && !added) {
            if (!mOnPasswordRuleUpdatedNotificationReceivedListeners.contains(obj)) {
                mOnPasswordRuleUpdatedNotificationReceivedListeners.add((INotificationEvent.OnPasswordRuleUpdatedNotificationReceivedListener) obj);
            }
        }
    }

    /**
     * Unregistering clears the object from every list whose type it matches, so it undoes any of
     * the paths registration can take.
     */
    public void unregisterEventListener(Object obj) {
        if (obj instanceof INotificationEvent) {
            mNotificationEvents.remove(obj);
        }

        if (obj instanceof INotificationEvent.OnCompleteInfoNotificationReceivedListener) {
            mOnCompleteInfoNotificationReceivedListeners.remove(obj);
        }
        if (obj instanceof INotificationEvent.OnPasswordRuleUpdatedNotificationReceivedListener) {
            mOnPasswordRuleUpdatedNotificationReceivedListeners.remove(obj);
        }
    }

    @Override
    public void OnCompleteInfoNotificationReceived(final List<CustomTag> tagList) {
        // tagList is final so the anonymous Runnable can capture it, and it reaches every listener
        // unchanged.
        MainThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                for (Iterator<INotificationEvent> iter = mNotificationEvents.iterator(); iter.hasNext(); ) {
                    INotificationEvent notificationEvent = iter.next();
                    notificationEvent.OnCompleteInfoNotificationReceived(tagList);
                }

                for (Iterator<INotificationEvent.OnCompleteInfoNotificationReceivedListener> iter = mOnCompleteInfoNotificationReceivedListeners.iterator(); iter.hasNext(); ) {
                    INotificationEvent.OnCompleteInfoNotificationReceivedListener onCompleteInfoNotificationReceivedListener = iter.next();
                    onCompleteInfoNotificationReceivedListener.OnCompleteInfoNotificationReceived(tagList);
                }
            }
        });
    }

    @Override
    public void OnPasswordRuleUpdatedNotificationReceived(final PwdComplexType type) {
        // Uses the same two-pass order as the completion dispatch: full listeners first, then the
        // password-rule-only listeners.
        MainThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                for (Iterator<INotificationEvent> iter = mNotificationEvents.iterator(); iter.hasNext(); ) {
                    INotificationEvent notificationEvent = iter.next();
                    notificationEvent.OnPasswordRuleUpdatedNotificationReceived(type);
                }
                for (Iterator<INotificationEvent.OnPasswordRuleUpdatedNotificationReceivedListener> iter = mOnPasswordRuleUpdatedNotificationReceivedListeners.iterator(); iter.hasNext(); ) {
                    INotificationEvent.OnPasswordRuleUpdatedNotificationReceivedListener onPasswordRuleUpdatedNotificationReceivedListener = iter.next();
                    onPasswordRuleUpdatedNotificationReceivedListener.OnPasswordRuleUpdatedNotificationReceived(type);
                }
            }
        });
    }
}
