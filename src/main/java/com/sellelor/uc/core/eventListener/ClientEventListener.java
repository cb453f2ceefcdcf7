/*
 * Fans a password change out to registered listeners. Objects implementing the whole client event
 * interface and objects implementing only the password-modified callback are kept in separate
 * lists. Each call to OnPasswordModified schedules one Runnable that walks both lists.
 */
package com.sellelor.uc.core.eventListener;

import com.sellelor.uc.Interfaces.event.IClientEvent;
import com.sellelor.uc.base.util.MainThreadUtil;

import java.util.Iterator;
import java.util.Vector;

public class ClientEventListener implements IClientEvent {

    private Vector<IClientEvent> mClientEvents = new Vector<IClientEvent>();

    private Vector<IClientEvent.OnPasswordModifiedListener> mOnPasswordModifiedListeners = new Vector<IClientEvent.OnPasswordModifiedListener>();

    /**
     * Accepts any object and files it by type. An object implementing both interfaces goes into
     * both lists and is later called once from each loop, while null or an unrelated type is
     * ignored.
     */
    public void registerEventListener(Object obj) {
        if (obj instanceof IClientEvent) {
            if (!mClientEvents.contains(obj)) {
                mClientEvents.add((IClientEvent) obj);
            }
        }
        if (obj instanceof IClientEvent.OnPasswordModifiedListener) {
            if (!mOnPasswordModifiedListeners.contains(obj)) {
                mOnPasswordModifiedListeners.add((IClientEvent.OnPasswordModifiedListener) obj);
            }
        }
    }

    public void unregisterEventListener(Object obj) {
        if (obj instanceof IClientEvent) {
            mClientEvents.remove(obj);
        }
        if (obj instanceof IClientEvent.OnPasswordModifiedListener) {
            mOnPasswordModifiedListeners.remove(obj);
        }
    }

    @Override
    public void OnPasswordModified(final String newPassword) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                // Iterating a fresh copy of the list means a listener that registers or
                // unregisters during this callback changes only later dispatches.
                for (Iterator<IClientEvent> iter = new Vector<IClientEvent>(mClientEvents).iterator(); iter.hasNext(); ) {
                    IClientEvent clientEvent = iter.next();
                    clientEvent.OnPasswordModified(newPassword);
                }

                for (Iterator<IClientEvent.OnPasswordModifiedListener> iter = new Vector<IClientEvent.OnPasswordModifiedListener>(mOnPasswordModifiedListeners).iterator(); iter.hasNext(); ) {
                    IClientEvent.OnPasswordModifiedListener onPasswordModifiedListener = iter.next();
                    onPasswordModifiedListener.OnPasswordModified(newPassword);
                }
            }
        });
    }

}
