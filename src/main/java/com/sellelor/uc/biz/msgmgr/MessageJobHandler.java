/*
 * Passes each stage of a message send (start, progress, success, failure) to that message's view
 * holder in a MessageViewCache. A callback carries either a Long local key or a "key_value"
 * string, where the part after the underscore is a result code or a progress value. Success and
 * failure both end the send on the holder and call MessageSender.removeWaitingForAck for the key.
 * After clear() nulls the cache, handleMessage stops dispatching.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.activity.msgmgr.MessageViewCache;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;

public class MessageJobHandler extends JobHandler {

    private static final String TAG = "MessageHandler";

    private MessageViewCache cache;

    public MessageJobHandler(MessageViewCache c) {
        cache = c;
    }

    @Override
    protected void start(Object object) {
        LogUtil.d(TAG, "jobHandler->start");
        // The object must be a Long here; any other type makes this cast throw.
        MsgHolder.ChatViewHolder msgViewHolder = cache.getViewHolder((Long) object);
        if (msgViewHolder != null) {
            msgViewHolder.handleSendStart();
        } else {
            LogUtil.w(TAG, "jobHandler->start->can't get ViewHolder of msg: %s", String.valueOf(object));
        }
        super.start(object);
    }

    @Override
    protected void succeed(Object object) {
        LogUtil.d(TAG, "jobHandler->succeed, object = %s", object);
        long localKey = 0;
        // Result stays 0 when the object is a bare Long key.
        int result = 0;

        if (object instanceof Long) {
            localKey = (Long) object;
        } else if (object instanceof String) {
            String obj = (String) object;
            int index = obj.indexOf('_');
            // Example: "1234_5" has index 4, giving key 1234 and result 5. Without a key before
            // the underscore, or without an underscore, only a warning is logged and the steps
            // below run with key 0.
            if (index > 0) {
                localKey = Long.parseLong(obj.substring(0, index));
                result = Integer.parseInt(obj.substring(index + 1));
            } else {
                LogUtil.w(TAG, "job succeed->string object invalid: %s", obj);
            }
        } else {
            LogUtil.w(TAG, "job succeed->unknown object : %s", object);
            // Other object types return here, so neither the holder nor the ack wait is touched.
            return;
        }

        MsgHolder.ChatViewHolder viewHolder = cache.getViewHolder(localKey);
        if (viewHolder != null) {
            viewHolder.handleSendEnd(result);
        } else {
            LogUtil.w(TAG, "jobHandler->succeed->can't get ViewHolder of msg: %s", String.valueOf(object));
        }
        // Runs whether or not a holder was found.
        MessageSender.removeWaitingForAck(localKey);
        super.succeed(object);
    }

    @Override
    protected void failed(Object object) {
        LogUtil.d(TAG, "jobHandler->failed");
        long localKey = 0;
        // A bare Long key has no code, so the holder's handleSendEnd receives -1.
        int result = -1;

        if (object instanceof Long) {
            localKey = (Long) object;
        } else if (object instanceof String) {
            String obj = (String) object;
            int index = obj.indexOf('_');
            if (index > 0) {
                localKey = Long.parseLong(obj.substring(0, index));
                result = Integer.parseInt(obj.substring(index + 1));
            } else {
                LogUtil.w(TAG, "job failed->string object invalid: %s", obj);
            }
        } else {
            LogUtil.w(TAG, "job failed->unknown object : %s", object);
            return;
        }

        MsgHolder.ChatViewHolder viewHolder = cache.getViewHolder(localKey);
        if (viewHolder != null) {
            viewHolder.handleSendEnd(result);
        } else {
            LogUtil.w(TAG, "jobHandler->failed->can't get ViewHolder of localKey: %d", localKey);
        }
        // Ends the ack wait for the key, as on success.
        MessageSender.removeWaitingForAck(localKey);
    }

    @Override
    protected void progress(Object jObject) {
        LogUtil.d(TAG, "jobHandler-progress = %s", jObject);
        // Only the string form is handled; "1234_40" sends progress 40 to the holder for key 1234.
        if (!(jObject instanceof String)) {
            LogUtil.d(TAG, "job progress->param of object not instanceof Long");
            return;
        }
        String obj = (String) jObject;
        int index = obj.indexOf('_');
        if (index > 0) { // _的位置大于0，合法
            long localKey = Long.parseLong(obj.substring(0, index));
            int progress = Integer.parseInt(obj.substring(index + 1));
            MsgHolder.ChatViewHolder msgViewHolder = cache.getViewHolder(localKey);
            if (msgViewHolder != null) {
                msgViewHolder.handleSendProgress(progress);
            } else {
                LogUtil.w(TAG, "jobHandler->progress->can't get ViewHolder of msg: %s", String.valueOf(localKey));
            }
        } else {
            LogUtil.w(TAG, "jobHandler->progress->error index of _:%d", index);
        }
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // A cleared handler drops queued messages, so the callbacks above are not run through this
        // path once the cache is null.
        if (cache != null) {
            super.handleMessage(msg);
        } else {
            LogUtil.w(TAG, "handleMessage->activity has been destroyed, adapter is null");
        }
    }

    public void clear() {
        LogUtil.d(TAG, "clear");
        // Releases the cache reference.
        cache = null;
    }
}
