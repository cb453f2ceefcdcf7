/*
 * Forwards a user's presence changes to registered listeners. Full IPresenceEvent implementers and
 * OnPresenceChangedListener-only objects are kept in separate Vectors. OnPresenceChanged posts one
 * Runnable through MainThreadUtil that calls the first list, then the second, with the same four
 * values.
 */
package com.sellelor.uc.core.eventListener;

import com.sellelor.uc.Interfaces.event.IPresenceEvent;
import com.sellelor.uc.base.util.MainThreadUtil;
import com.sellelor.uc.thrift.DeviceType;
import com.sellelor.uc.thrift.PresenceType;

import java.util.Iterator;
import java.util.Vector;

public class PresenceEventListener implements IPresenceEvent {

    private Vector<IPresenceEvent> mPresenceEvents = new Vector<IPresenceEvent>();

    private Vector<IPresenceEvent.OnPresenceChangedListener> mOnPresenceChangedListeners = new Vector<IPresenceEvent.OnPresenceChangedListener>();

    /**
     * Duplicates are dropped per list by contains, which uses equals. An object implementing both
     * interfaces is stored in both lists and called from both loops.
     */
    public void registerEventListener(Object obj) {
        if (obj instanceof IPresenceEvent) {
            if (!mPresenceEvents.contains(obj)) {
                mPresenceEvents.add((IPresenceEvent) obj);
            }
        }

        if (obj instanceof IPresenceEvent.OnPresenceChangedListener) {
            if (!mOnPresenceChangedListeners.contains(obj)) {
                mOnPresenceChangedListeners.add((IPresenceEvent.OnPresenceChangedListener) obj);
            }
        }
    }

    /**
     * Removes the object from each list its type matches, and an absent object leaves the lists
     * unchanged.
     */
    public void unregisterEventListener(Object obj) {
        if (obj instanceof IPresenceEvent) {
            mPresenceEvents.remove(obj);
        }
        if (obj instanceof IPresenceEvent.OnPresenceChangedListener) {
            mOnPresenceChangedListeners.remove(obj);
        }
    }

    @Override
    public void OnPresenceChanged(final int userId, final PresenceType presenceType,
            final String show, final DeviceType deviceType) {
        // userId, presenceType, show and deviceType are final so the anonymous Runnable can
        // capture them.
        MainThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                for (Iterator<IPresenceEvent> iter = mPresenceEvents.iterator(); iter.hasNext(); ) {
                    IPresenceEvent presenceEvent = iter.next();
                    presenceEvent.OnPresenceChanged(userId, presenceType, show, deviceType);
                }
                for (Iterator<IPresenceEvent.OnPresenceChangedListener> iter = mOnPresenceChangedListeners.iterator(); iter.hasNext(); ) {
                    IPresenceEvent.OnPresenceChangedListener onPresenceChangedListener = iter.next();
                    onPresenceChangedListener.OnPresenceChanged(userId, presenceType, show, deviceType);
                }
            }
        });
    }

}
