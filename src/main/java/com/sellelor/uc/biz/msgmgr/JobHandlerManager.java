/*
 * Keeps a shared cache of JobHandler objects keyed by a long, reached through the lazily created
 * instance() object. Callers store a handler under a key, fetch it later and remove it when done.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.base.log.JobHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>
 * Title: JobHandlerManager.java
 * </p>
 * 
 * <p>
 * Description: this manager is used to manage the JobHandler;it will cache the JobHandler
 * </p>
 * 
 */
public class JobHandlerManager {
    private static final String TAG = "JobHandlerManager";

    private static volatile JobHandlerManager instance;

    private Map<Long, JobHandler> jobCache;

    public JobHandlerManager() {
        jobCache = new HashMap<Long, JobHandler>(5);
    }

    public static JobHandlerManager instance() {
        if (instance == null) {
            // Checking again inside the lock means two threads racing past the first null test
            // create only one instance; volatile publishes it fully built.
            synchronized (TAG) {
                if (instance == null) {
                    instance = new JobHandlerManager();
                }
            }
        }
        return instance;
    }

    public JobHandler getJobHandler(long key) {
        return jobCache.get(key);
    }

    public void putJobHandler(long key, JobHandler jobHandler) {
        // A null handler is ignored, so any earlier handler for that key stays cached.
        if (jobHandler != null) {
            jobCache.put(key, jobHandler);
        }
    }

    public JobHandler removeJobHandler(long key) {
        return jobCache.remove(key);
    }
}
