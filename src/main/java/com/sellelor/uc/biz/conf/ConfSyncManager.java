package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.common.ReturnMessage;

/**
 * State of the full conference sync: 0 not done (or failed), 1 running, 2 done.
 */
public class ConfSyncManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SYNCING = 1;
    public static final int STATE_DONE = 2;

    private static final ConfSyncManager INSTANCE = new ConfSyncManager();

    private volatile int syncState = STATE_IDLE;

    public static ConfSyncManager getInstance() {
        return INSTANCE;
    }

    public void setSyncState(int state) {
        syncState = state;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * errorCode 0 once the sync is done, -1 otherwise; no body (its callers read a body as the
     * contacts whose cached conferences to clear, and the sync names none).
     */
    public ReturnMessage getSyncResult() {
        int state = syncState;
        return new ReturnMessage(state == STATE_DONE ? 0 : -1);
    }
}
