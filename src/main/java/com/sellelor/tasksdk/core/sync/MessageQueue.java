/*
 * Keeps two in-memory lists of notify identifiers: outgoing NotifyInternal objects still being
 * sent, and uids of delivered notifies waiting to be consumed. A delivered uid is recorded only if
 * it is neither sending nor already recorded, and each new one starts a push sync through the
 * setting DAO; consumers later drain the uids in batches or remove them one at a time. Both lists
 * are CopyOnWriteArrayList, so iteration works on a snapshot while other threads add or remove.
 */
package com.sellelor.tasksdk.core.sync;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao2.NotifyCache;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageQueue implements NotifyCache {
    private static final String TAG = "MessageQueue";
    // notifies currently being sent
    private CopyOnWriteArrayList<NotifyInternal> sendingQueue = new CopyOnWriteArrayList<NotifyInternal>();
    // uids of delivered messages waiting to be pulled
    private CopyOnWriteArrayList<String> deliveredUids = new CopyOnWriteArrayList<String>();

    /**
     * Records notifyUid as delivered: it is ignored when it matches a notify being sent or is
     * already recorded, and only a newly added uid starts a push sync.
     */
    @Override
    public void removeNotify(String notifyUid) {
        if (isInSendingQueue(notifyUid)) {
            return;
        }
        if (!deliveredUids.addIfAbsent(notifyUid)) {
            AppLog.info(TAG, "deliverMessage->notifyUid already exist: %s", notifyUid);
            return;
        }

        TaskSdkManager.getInstance().getSettingDao().startPushSync();
        AppLog.debug(TAG, "deliverMessage, notifyUid: %s", notifyUid);
    }

    @Override
    public boolean hasNotify(String uid) {
        if (isInSendingQueue(uid)) {
            return true;
        }
        if (deliveredUids.contains(uid)) {
            return true;
        }
        return false;
    }

    /**
     * A uid that CollectionUtils reports empty never matches; otherwise each sending notify's
     * local id is compared.
     */
    private boolean isInSendingQueue(String uid) {
        if (CollectionUtils.isEmpty(uid)) {
            return false;
        }

        for (NotifyInternal notify : sendingQueue) {
            if (uid.equals(notify.getLocalID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the uid from the delivered list and returns whether it was there, so a second call
     * for the same uid returns false.
     */
    @Override
    public boolean isNotifyPending(String notifyUid) {
        AppLog.info(TAG, "putSendingQueue, notifyUid: %s", notifyUid);
        return deliveredUids.remove(notifyUid);
    }

    /**
     * Appends without checking for duplicates already in the sending list.
     */
    @Override
    public void saveNotifies(List<NotifyInternal> notifyList) {
        if (notifyList.isEmpty()) {
            return;
        }

        this.sendingQueue.addAll(notifyList);
        AppLog.debug(TAG, "putSendingQueue, size: %d", Integer.valueOf(notifyList.size()));
    }

    @Override
    public void clearNotifies() {
        this.sendingQueue.clear();
        AppLog.debug(TAG, "clearSendingQueue");
    }

    /**
     * Drains up to maxCount uids in insertion order, using 10 when maxCount is zero or negative.
     * For example, with 25 uids recorded and maxCount 0, ten are returned and 15 remain. Only the
     * returned uids are removed, so uids added during the call stay queued.
     */
    @Override
    public List<String> listNotifyKeys(int maxCount) {
        if (deliveredUids.isEmpty()) {
            return new ArrayList<String>(0);
        }

        int pageCount = (maxCount > 0) ? maxCount : 10;
        if (deliveredUids.size() < pageCount) {
            pageCount = deliveredUids.size();
        }

        List<String> messageList = new ArrayList<String>(pageCount);
        for (String localId : deliveredUids) {
            if (messageList.size() >= pageCount) {
                break;
            }
            messageList.add(localId);
        }

        deliveredUids.removeAll(messageList);
        AppLog.debug(TAG, "pullDeliveredMessage: pageCount = %d, realSize = %d", pageCount, messageList.size());
        return messageList;
    }

    /**
     * Linear search by internalId; returns null when no sending notify matches.
     */
    @Override
    public NotifyInternal getNotifyById(long notifyId) {
        for (NotifyInternal notify : sendingQueue) {
            if (notifyId == notify.internalId) {
                return notify;
            }
        }
        return null;
    }
}
