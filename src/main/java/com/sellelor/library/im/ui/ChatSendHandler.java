/*
 * Relays each stage of a send job to the row of the message being sent. Every callback looks up
 * the BaseMsgHolder for the job key through the IChatDataCache, updates it, and logs when no
 * holder is cached for that key. start and succeed then defer to JobHandler, while failed and
 * progress only touch the row. After clear drops the cache, handleMessage discards incoming
 * messages instead of dispatching them.
 */
package com.sellelor.library.im.ui;

import android.os.Message;

import com.sellelor.base.local.JobHandler;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.msgitem.BaseMsgHolder;

public class ChatSendHandler extends JobHandler
{
    private static final String TAG = "ChatSendHandler";

    /**
     * Set to null by clear, and handleMessage checks it for that.
     */
    private IChatDataCache cache;

    public ChatSendHandler(IChatDataCache cache)
    {
        this.cache = cache;
    }

    @Override
    protected void start(Object key)
    {
        AppLog.debug(TAG, "jobHandler->start");

        BaseMsgHolder holder = cache.getViewHolder(key);
        if (holder != null)
        {
            holder.onSendStart();
        }
        else
        {
            AppLog.warn(TAG, "can't get ViewHolder by localId: %s", key);
        }

        super.start(key);
    }

    @Override
    protected void succeed(Object key)
    {
        AppLog.debug(TAG, "jobHandler->succeed, object = %s", key);

        BaseMsgHolder holder = cache.getViewHolder(key);
        if (holder != null)
        {
            // The row is given 0 here and 1 in failed.
            holder.onSendEnd(0);
        }
        else
        {
            AppLog.warn(TAG, "can't get ViewHolder of localId: %s", key);
        }

        super.succeed(key);
    }

    @Override
    protected void failed(Object key)
    {
        AppLog.debug(TAG, "jobHandler->failed, object: %s", key);

        BaseMsgHolder holder = cache.getViewHolder(key);
        if (holder != null)
        {
            holder.onSendEnd(1);
        }
        else
        {
            AppLog.warn(TAG, "can't get ViewHolder of localKey: %s", key);
        }
    }

    @Override
    protected void progress(Object key, int value)
    {
        AppLog.debug(TAG, "progress->object = %s, progress = %d", key, value);

        BaseMsgHolder holder = cache.getViewHolder(key);
        if (holder != null)
        {
            holder.onSendProgress(value);
        }
        else
        {
            AppLog.warn(TAG, "can't get ViewHolder by localId: %s", key);
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Once clear has run, queued messages are logged and dropped without reaching any
        // callback.
        if (cache != null)
        {
            super.handleMessage(msg);
        }
        else
        {
            AppLog.warn(TAG, "handleMessage->activity has been destroyed, adapter is null");
        }
    }

    public IChatDataCache getCache()
    {
        return cache;
    }

    public void clear()
    {
        AppLog.debug(TAG, "clear");
        cache = null;
    }
}
