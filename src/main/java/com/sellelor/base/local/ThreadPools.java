/*
 * Shared executors: a single-thread executor, a one-thread pool with a queue of 10000, and a pool
 * of 5 to 10 threads that also serves as the default.
 */
package com.sellelor.base.local;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    public static final Executor singleExecutor = Executors.newSingleThreadExecutor();
    public static Executor serialExecutor;
    public static final Executor threadPoolExecutor;
    public static final Executor defaultExecutor;

    static {
        serialExecutor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(10000));
        // Threads beyond the 5 core ones start only once 10000 tasks are waiting in the queue.
        threadPoolExecutor = new ThreadPoolExecutor(5, 10, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(10000));
        defaultExecutor = threadPoolExecutor;
    }
}
