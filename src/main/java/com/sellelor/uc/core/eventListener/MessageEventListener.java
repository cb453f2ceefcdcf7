/*
 * Relays acknowledged messages to listeners. Full message-event implementers and objects with only
 * the acknowledgement callback sit in two Vectors. OnAckMessageReceived posts one Runnable through
 * MainThreadUtil that calls every entry of the first list, then every entry of the second.
 */
package com.sellelor.uc.core.eventListener;

import com.sellelor.uc.Interfaces.event.IMessageEvent;
import com.sellelor.uc.base.util.MainThreadUtil;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.Iterator;
import java.util.Vector;

public class MessageEventListener implements IMessageEvent {

    private Vector<IMessageEvent> mMessageEvents = new Vector<IMessageEvent>();

    private Vector<IMessageEvent.OnAckMessageReceivedListener> mOnAckMessageReceivedListener = new Vector<IMessageEvent.OnAckMessageReceivedListener>();

    /**
     * contains relies on equals, so a listener already present in a list is not added twice. An
     * object of neither type, or null, changes nothing.
     */
    public void registerEventListener(Object obj) {
        if (obj instanceof IMessageEvent) {
            if (!mMessageEvents.contains(obj)) {
                mMessageEvents.add((IMessageEvent) obj);
            }
        }

        if (obj instanceof IMessageEvent.OnAckMessageReceivedListener) {
            if (!mOnAckMessageReceivedListener.contains(obj)) {
                mOnAckMessageReceivedListener.add((IMessageEvent.OnAckMessageReceivedListener) obj);
            }
        }
    }

    /**
     * Removing an object that was never registered leaves both lists unchanged.
     */
    public void unregisterEventListener(Object obj) {
        if (obj instanceof IMessageEvent) {
            mMessageEvents.remove(obj);
        }
        if (obj instanceof IMessageEvent.OnAckMessageReceivedListener) {
            mOnAckMessageReceivedListener.remove(obj);
        }
    }

    @Override
    public void OnAckMessageReceived(final Message msg) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                // The msg reference itself is passed on, so every listener in both loops sees the
                // same Message object.
                for (Iterator<IMessageEvent> iter = mMessageEvents.iterator(); iter.hasNext(); ) {
                    IMessageEvent messageEvent = iter.next();
                    messageEvent.OnAckMessageReceived(msg);
                }

                for (Iterator<IMessageEvent.OnAckMessageReceivedListener> iter = mOnAckMessageReceivedListener.iterator(); iter.hasNext(); ) {
                    IMessageEvent.OnAckMessageReceivedListener onAckMessageReceivedListener = iter.next();
                    onAckMessageReceivedListener.OnAckMessageReceived(msg);
                }
            }
        });
    }

}
