/*
 * Routes transfer job events to the view holder of a chat message, found through a
 * MessageHolderFinder by the message's local key. Payloads are either a Long key or a
 * "localKey_state" string; start needs a Long, progress needs a string, succeed and failed accept
 * both. succeed and failed pass the state to the holder and call MessageSender.removeWaitingForAck
 * with the key. After clear the adapter is null and handleMessage drops every message.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.MessageHolderFinder;
import com.sellelor.uc.base.log.LogUtil;

/**
 * @desc CycleTask任务处理器
 */
public class JobHandler extends com.sellelor.uc.base.log.JobHandler
{

    private MessageHolderFinder adapter;

    public JobHandler(MessageHolderFinder adapter)
    {
        this.adapter = adapter;
    }

    @Override
    protected void start(Object object)
    {
        LogUtil.debug("MessageHandler", "jobHandler->start");
        // The payload is cast to Long, so a string payload here throws ClassCastException.
        ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder((Long)object);
        if (viewHolder != null)
        {
            viewHolder.resetState();
        }
        else
        {
            LogUtil.warn("MessageHandler", "jobHandler->start->can't get ViewHolder of msg: %s", String.valueOf(object));
        }
        super.start(object);
    }

    @Override
    protected void succeed(Object object)
    {
        LogUtil.debug("MessageHandler", "jobHandler->succeed, object = %s", object);
        long localKey = 0;
        // A bare Long payload reports state 0.
        int state = 0;
        if (object instanceof Long)
        {
            localKey = (Long) object;
        }
        else if (object instanceof String)
        {
            // "localKey_state"
            String param = (String) object;
            // index > 0 needs at least one character before '_': "12345_2" gives key 12345 and
            // state 2, while "_2" or a string without '_' is logged and leaves key 0. A
            // non-numeric part throws NumberFormatException.
            int index = param.indexOf('_');
            if (index > 0)
            {
                localKey = Long.parseLong(param.substring(0, index));
                state = Integer.parseInt(param.substring(index + 1));
            }
            else
            {
                LogUtil.warn("MessageHandler", "job succeed->string object invalid: %s", param);
            }
        }
        else
        {
            LogUtil.warn("MessageHandler", "job succeed->unknown object : %s", object);
            // Any other payload type returns here, before touching the view or the waiting-for-ack
            // list.
            return;
        }

        ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder(localKey);
        if (viewHolder != null)
        {
            viewHolder.onTransferState(state);
        }
        else
        {
            LogUtil.warn("MessageHandler", "jobHandler->succeed->can't get ViewHolder of msg: %s", String.valueOf(object));
        }
        MessageSender.removeWaitingForAck(localKey);
        super.succeed(object);
    }

    @Override
    protected void failed(Object object)
    {
        LogUtil.debug("MessageHandler", "jobHandler->failed");
        long localKey = 0;
        // A bare Long payload reports state -1 to the holder.
        int state = -1;
        if (object instanceof Long)
        {
            localKey = (Long) object;
        }
        else if (object instanceof String)
        {
            String param = (String) object;
            int index = param.indexOf('_');
            if (index > 0)
            {
                // "12345_5" gives key 12345 and state 5; FTMessageHelper uses 5 for failures and 3
                // for cancels.
                localKey = Long.parseLong(param.substring(0, index));
                state = Integer.parseInt(param.substring(index + 1));
            }
            else
            {
                LogUtil.warn("MessageHandler", "job failed->string object invalid: %s", param);
            }
        }
        else
        {
            LogUtil.warn("MessageHandler", "job failed->unknown object : %s", object);
            return;
        }

        ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder(localKey);
        if (viewHolder != null)
        {
            viewHolder.onTransferState(state);
        }
        else
        {
            LogUtil.warn("MessageHandler", "jobHandler->failed->can't get ViewHolder of localKey: %d", localKey);
        }
        MessageSender.removeWaitingForAck(localKey);
    }

    @Override
    protected void progress(Object param)
    {
        LogUtil.debug("MessageHandler", "jobHandler-progress = %s", param);
        // Only "localKey_percent" strings are handled; a Long payload is logged and ignored.
        if (!(param instanceof String))
        {
            LogUtil.debug("MessageHandler", "job progress->param of object not instanceof Long");
            return;
        }
        String object = (String) param;
        int index = object.indexOf('_');
        if (index > 0)
        {
            long localKey = Long.parseLong(object.substring(0, index));
            // "12345_42" gives key 12345 and 42 percent.
            int percent = Integer.parseInt(object.substring(index + 1));
            ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder(localKey);
            if (viewHolder != null)
            {
                viewHolder.onSendProgress(percent);
            }
            else
            {
                LogUtil.warn("MessageHandler", "jobHandler->progress->can't get ViewHolder of msg: %s", String.valueOf(localKey));
            }
        }
        else
        {
            LogUtil.warn("MessageHandler", "jobHandler->progress->error index of _:%d", index);
        }
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Once clear has set the adapter to null, messages still queued for this handler are
        // logged and dropped instead of reaching the overridden callbacks.
        if (adapter != null) {
            super.handleMessage(msg);
        } else {
            LogUtil.warn("MessageHandler", "handleMessage->activity has been destroyed, adapter is null");
        }
    }

    /**
     * Called to detach the view lookup; after this the handler processes no further messages.
     */
    public void clear() {
        LogUtil.debug("MessageHandler", "clear");
        adapter = null;
    }
}
