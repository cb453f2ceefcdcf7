/*
 * Handles calendar-share notices from other users. A share create resyncs the conference list,
 * records the sender as a sharer and broadcasts. A cancel, grantor leave or grantor disable
 * removes the sharer and broadcasts a cancel. For create and cancel, notices sent by the current
 * user skip these updates but still reach the contact lookup and are kept. For the other ids, such
 * notices are dropped at once. Otherwise both sender and recipient are looked up in the contact
 * cache, a fetch is requested for any that is missing, and the message is returned.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfShareMessageId;

public class ConfShareHandler extends AbstractMessageHandler {
    private static final String TAG = "ConfShareHandler";

    public static ConfShareHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ConfShareHandler INSTANCE = new ConfShareHandler();
    }

    @Override
    protected Message process(Message msg) {
        LogUtil.v(TAG, "Start to process msg");

        int currentUserId = MyApplication.getInstance().getAppUserId();

        if (msg.protocolId == ConfShareMessageId.ConfShareCreate.getValue()) { //会议分享创建
            if (msg.from.userID != currentUserId) {
                // The list sync runs before the sharer is saved and the broadcast is sent.
                ConferenceManager.getInstance().syncConfList();
                AppFactory.getConferenceDAO().saveShareUser(msg.from.userID);
                //通知会议列表显示分享的会议
                BroadcastHelper.broadcastConfShareCreate(msg.from.userID);
            }
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareCancel.getValue()) { //会议分享取消
            if (msg.from.userID != currentUserId) {
                AppFactory.getConferenceDAO().deleteShareUser(msg.from.userID);
                BroadcastHelper.broadcastConfShareCancel(msg.from.userID);
            }
        }
        else {
            // Here, unlike create and cancel, a notice from the current user returns null before
            // the contact lookup.
            if (msg.from.userID == currentUserId) {
                return null;
            }

            // Leave and disable get the same treatment as a share cancel. Any other id changes no
            // storage but still goes through the contact lookup.
            if (msg.protocolId == ConfShareMessageId.ConfShareGrantorLeave.getValue()) {
                AppFactory.getConferenceDAO().deleteShareUser(msg.from.userID);
                BroadcastHelper.broadcastConfShareCancel(msg.from.userID);
            }
            else if (msg.protocolId == ConfShareMessageId.ConfShareGrantorDisable.getValue()) {
                AppFactory.getConferenceDAO().deleteShareUser(msg.from.userID);
                BroadcastHelper.broadcastConfShareCancel(msg.from.userID);
            }

        }

        // A null from the cache triggers getContacterInfo for that id. This covers both sender and
        // recipient.
        Contacter fromContacter = ContacterCache.getInstance().fetchContacter(msg.from.userID);
        Contacter toContacter = ContacterCache.getInstance().fetchContacter(msg.to.userID);

        if (fromContacter == null) {
            ContacterCache.getInstance().getContacterInfo(msg.from.userID);
        }
        if (toContacter == null) {
            ContacterCache.getInstance().getContacterInfo(msg.to.userID);
        }

        return msg;
    }
}
