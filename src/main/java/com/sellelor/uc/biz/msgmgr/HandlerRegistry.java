/*
 * Keeps one process-wide map from a message key to its JobHandler. Non-null handlers are stored,
 * looked up and removed by key through the instance from getInstance.
 */
package com.sellelor.uc.biz.msgmgr;

import java.util.HashMap;
import java.util.Map;

import com.sellelor.uc.base.log.JobHandler;

/**
 * @desc 按消息 key 保存 handler 实例
 */
public class HandlerRegistry
{

    private Map<Long, JobHandler> handlers = new HashMap<Long, JobHandler>(5);

    /**
     * The holder class is initialized, and the registry created, only when getInstance first reads
     * it.
     */
    private static class InstanceHolder
    {
        private static HandlerRegistry instance = new HandlerRegistry();
    }

    public static HandlerRegistry getInstance()
    {
        return HandlerRegistry.InstanceHolder.instance;
    }

    public JobHandler getHandler(long key)
    {
        return handlers.get(key);
    }

    public void putHandler(long key, JobHandler handler)
    {
        // Null handlers are ignored, so putHandler with null leaves any existing entry; only
        // removeHandler clears a key.
        if (handler != null)
        {
            handlers.put(key, handler);
        }
    }

    public JobHandler removeHandler(long key)
    {
        return handlers.remove(key);
    }
}
