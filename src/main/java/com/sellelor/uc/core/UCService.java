/*
 * Holds one process-wide UCService and hands out, on demand, the service objects and event
 * dispatchers that the rest of the client shares. Each getter builds its object on its first call
 * and returns that same object afterward. Code that registers with a dispatcher and code that
 * fires events through it therefore meet on one instance. Conference and presence have both a
 * service and a dispatcher here, while organization, notification, client and message have only a
 * dispatcher.
 */
package com.sellelor.uc.core;

import com.sellelor.uc.Interfaces.service.IConferenceService;
import com.sellelor.uc.Interfaces.service.IPresenceService;
import com.sellelor.uc.core.eventListener.ClientEventListener;
import com.sellelor.uc.core.eventListener.ConferenceEventListener;
import com.sellelor.uc.core.eventListener.MessageEventListener;
import com.sellelor.uc.core.eventListener.NotificationEventListener;
import com.sellelor.uc.core.eventListener.OrganizationEventListener;
import com.sellelor.uc.core.eventListener.PresenceEventListener;
import com.sellelor.uc.core.serviceImp.ConferenceService;
import com.sellelor.uc.core.serviceImp.PresenceService;

public class UCService {

    /**
     * Private so that the holder class below is the only place an instance is created.
     */
    private UCService() {

    }

    /**
     * This nested class is loaded only when getInstance first reads it, so the singleton is built
     * lazily and the JVM's class initialization creates it once.
     */
    private static class UCServiceHolder {
        private static final UCService instance = new UCService();
    }

    public static UCService getInstance() {
        return UCServiceHolder.instance;
    }

    /**
     * Both fields stay null until their getter is first called, and nothing else in this class
     * assigns them.
     */
    private IConferenceService mConferenceService = null;
    private ConferenceEventListener mConferenceEventListener = null;

    public IConferenceService getConferenceService() {
        if (mConferenceService == null) {
            mConferenceService = new ConferenceService();
        }
        return mConferenceService;
    }

    public ConferenceEventListener getConferenceEventListener() {
        if (mConferenceEventListener == null) {
            mConferenceEventListener = new ConferenceEventListener();
        }
        return mConferenceEventListener;
    }

    private IPresenceService mPresenceService = null;
    private PresenceEventListener mPresenceEventListener = null;

    /**
     * Callers receive the interface type, so the concrete PresenceService behind it can change
     * without touching them.
     */
    public IPresenceService getPresenceService() {
        if (mPresenceService == null) {
            mPresenceService = new PresenceService();
        }
        return mPresenceService;
    }

    public PresenceEventListener getPresenceEventListener() {
        if (mPresenceEventListener == null) {
            mPresenceEventListener = new PresenceEventListener();
        }
        return mPresenceEventListener;
    }

    private OrganizationEventListener mOrganizationEventListener = null;

    public OrganizationEventListener getOrganizationEventListener() {
        if (mOrganizationEventListener == null) {
            mOrganizationEventListener = new OrganizationEventListener();
        }
        return mOrganizationEventListener;
    }

    private NotificationEventListener mNotificationEventListener = null;

    public NotificationEventListener getNotificationEventListener() {
        if (mNotificationEventListener == null) {
            mNotificationEventListener = new NotificationEventListener();
        }
        return mNotificationEventListener;
    }

    private ClientEventListener mClientEventListener = null;

    public ClientEventListener getClientEventListener() {
        if (mClientEventListener == null) {
            mClientEventListener = new ClientEventListener();
        }
        return mClientEventListener;
    }

    private MessageEventListener mMessageEventListener = null;

    public MessageEventListener getMessageEventListener() {
        if (mMessageEventListener == null) {
            mMessageEventListener = new MessageEventListener();
        }
        return mMessageEventListener;
    }

}
