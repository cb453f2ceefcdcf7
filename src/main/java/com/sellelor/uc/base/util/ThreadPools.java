/*
 * Holds the app's shared executors, one per purpose, plus helpers that submit a Runnable to one of
 * them. Each ThreadPoolExecutor pool with core size 0 and maximum 1 runs its queued tasks one by
 * one on a single thread. That thread ends after 10 or 60 idle seconds. The message pool keeps one
 * thread and adds threads, up to five, only once its 10000-slot queue is full. The common and
 * avatar pools are both AsyncTask.THREAD_POOL_EXECUTOR.
 */
package com.sellelor.uc.base.util;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools
{
    /**
     * 线程池（日志）
     */
    public static final Executor LOG_THREAD_POOL = Executors.newSingleThreadExecutor();
    /**
     * 线程池（频道）
     */
    public static Executor CHANNEL_THREAD_POOL = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10000));
    /**
     * 线程池（日历）
     */
    public static final Executor CALENDAR_THREAD_POOL = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10000));
    /**
     * 线程池（mq）
     */
    public static final Executor MQ_THREAD_POOL = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10000));
    /**
     * 线程池（消息）
     */
    public static final Executor MSG_THREAD_POOL = new ThreadPoolExecutor(1, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10000));
    /**
     * 线程池（串行）: one task at a time, in the order given
     */
    public static final Executor SERIAL_THREAD_POOL = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10000));
    
    public static final int BITMAP_THREAD_MAX = 3;
    /**
     * 线程池（公共）
     */
    public static final Executor COMMON_THREAD_POOL = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * 全局图片线程池
     */
    public static final Executor AVATAR_THREAD_POOL = COMMON_THREAD_POOL;
    
    /**
     * 执行Async任务
     * 
     * @param runnable 待执行的Task
     */
    public static void executeAsyncTask(Runnable runnable)
    {
        // Runs on AsyncTask's shared executor, which AVATAR_THREAD_POOL also points to.
        COMMON_THREAD_POOL.execute(runnable);
    }
    
    /**
     * <p>
     * 在指定线程池中执行Async任务
     * </p>
     * 
     * @param runnable 待执行的Task
     * @param threadPool 线程池
     */
    public static void executeAsyncTask(Runnable runnable, Executor threadPool)
    {
        // A null pool falls back to the common pool.
        if (null != threadPool)
        {
            // When a pool's queue is full and it already has its maximum threads, the default
            // policy throws RejectedExecutionException here.
            threadPool.execute(runnable);
        }
        else
        {
            executeAsyncTask(runnable);
        }
    }
    
    public static void recycle()
    {
        // The cast holds because both fields are created as ThreadPoolExecutor.
        BlockingQueue<Runnable> msgQueue = ((ThreadPoolExecutor)MSG_THREAD_POOL).getQueue();
        if (msgQueue != null)
        {
            // Clearing drops only tasks still waiting in the queue; tasks already running keep
            // going.
            msgQueue.clear();
        }
        
        BlockingQueue<Runnable> calenderQueue = ((ThreadPoolExecutor)CALENDAR_THREAD_POOL).getQueue();
        if (calenderQueue != null)
        {
            calenderQueue.clear();
        }
    }
}
