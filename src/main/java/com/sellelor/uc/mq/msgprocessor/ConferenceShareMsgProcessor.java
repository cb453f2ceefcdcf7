/*
 * Handles conference-sharing messages, which add or remove the sender as a share user through the
 * conference DAO. Create and cancel do this only when another user sent them. Leave and disable
 * messages from the current user return null at once; from others they remove the sender. Every
 * other message has its sender's and recipient's cards fetched if they are missing locally, and is
 * returned for display.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfShareMessageId;

/**
 * 会议共享消息处理器
 */
public class ConferenceShareMsgProcessor extends AbsMessageProcessor
{
    private final static String TAG = ConferenceShareMsgProcessor.class.getSimpleName();

    // 单例持有者
    private static class InstanceHolder
    {
        /**
         * Class initialization of the holder runs once, on the first getInstance call.
         */
        private final static ConferenceShareMsgProcessor instance = new ConferenceShareMsgProcessor();
    }

    public static ConferenceShareMsgProcessor getInstance()
    {
        return InstanceHolder.instance;
    }

    @Override
    protected Message processMsg(Message msg)
    {
        LogUtil.d(TAG, "Start to process msg");
        int curId = MyApplication.getInstance().getAppUserId();
        if (msg.protocolId == ConfShareMessageId.ConfShareCreate.getValue())
        {
            if (msg.from.userID != curId)
            {
                AppFactory.getConferenceDAO().saveShareUser(msg.from.userID);
            }
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareCancel.getValue())
        {
            if (msg.from.userID != curId)
            {
                AppFactory.getConferenceDAO().deleteShareUser(msg.from.userID);
            }
        }
        else
        {
            // Applies to every id except create and cancel, including ids not listed below, and
            // skips the card fetch.
            if (msg.from.userID == curId)
            {
                //本人发出的消息，不处理
                return null;
            }
            if (msg.protocolId == ConfShareMessageId.ConfShareGrantorLeave.getValue())
            {
                //分享者离开
                AppFactory.getConferenceDAO().deleteShareUser(msg.from.userID);
            }
            else if (msg.protocolId == ConfShareMessageId.ConfShareGrantorDisable.getValue())
            {
                //分享者被禁用
                AppFactory.getConferenceDAO().deleteShareUser(msg.from.userID);
            }
        }

        //如果本地联系人里没有这两方的信息，则获取两方的名片
        Contacter from = ContacterMgr.getInstance().getContacter(msg.from.userID);
        Contacter to = ContacterMgr.getInstance().getContacter(msg.to.userID);
        // A card is fetched, with 0L as the second argument, for each party not found locally; the
        // message is returned whatever the lookup found.
        if (from == null)
        {   //获取名片
            ContacterMgr.getInstance().getContacterCard(msg.from.userID, 0L);
        }

        if (to == null)
        {   //获取名片
            ContacterMgr.getInstance().getContacterCard(msg.to.userID, 0L);
        }
        return msg;
    }
}
