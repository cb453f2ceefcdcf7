/*
 * Runs PausableTasks on two pools. Priority 0 goes to a foreground pool of one to two threads; any
 * other priority goes to a one-thread background pool. Each pool has a bounded queue of 100. Tasks
 * are also kept by id in static maps, so removeTask can cancel them and pausing or resuming can
 * reach every tracked task. When a pool rejects a task, the task goes to a pending queue, and a
 * scheduler thread resubmits from those queues every 100 ms. Pausing the foreground pool also
 * pauses the background one; resuming it resumes the background pool unless the Wi-Fi rule
 * applies.
 */
package com.velvovik.cloud.net;

import com.velvovik.library.CustomApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.net.PausableTask;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于管理网络请求线程池
 */
public class ThreadPoolManager {

    /**
     * These maps are static, so they are shared by every instance, while the pools are per
     * instance. Within this class, entries leave only through removeTask.
     */
    private static final HashMap<Long, PausableTask> foregroundTasks = new HashMap<Long, PausableTask>();
    private static final HashMap<Long, PausableTask> backgroundTasks = new HashMap<Long, PausableTask>();

    /**
     * Concurrent queues, because the reject handlers run on the submitting thread and the drainer
     * runs on the scheduler thread.
     */
    private Queue<PausableTask> pendingForegroundTasks = new ConcurrentLinkedQueue<PausableTask>();
    private Queue<PausableTask> pendingBackgroundTasks = new ConcurrentLinkedQueue<PausableTask>();

    final RejectedExecutionHandler foregroundRejectHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The cast relies on addTask being the only way tasks enter the pools here, so each
            // rejected Runnable is a PausableTask.
            pendingForegroundTasks.offer((PausableTask) r);
        }
    };

    final RejectedExecutionHandler backgroundRejectHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            pendingBackgroundTasks.offer((PausableTask) r);
        }
    };

    /**
     * Every 100 ms one waiting foreground task and one waiting background task are submitted
     * again. If the pool is still full, the reject handler puts it back in the list.
     */
    final Runnable queueDrainer = new Runnable() {
        @Override
        public void run() {
            if (hasPendingTasks()) {
                foregroundExecutor.execute(pendingForegroundTasks.poll());
            }
            if (!pendingBackgroundTasks.isEmpty()) {
                backgroundExecutor.execute(pendingBackgroundTasks.poll());
            }
        }
    };

    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Starts as soon as the instance is constructed, with no initial delay, and then repeats every
     * 100 ms on the single scheduler thread.
     */
    final ScheduledFuture<?> drainFuture = scheduler.scheduleAtFixedRate(queueDrainer, 0, 100, TimeUnit.MILLISECONDS);

    /**
     * Arguments are core 1, max 2, keep-alive 100 s and a queue of 100. A second thread starts
     * only once the queue is full. With 2 running and 100 queued, the 103rd task is rejected into
     * pendingForegroundTasks.
     */
    final PausableThreadPoolExecutor foregroundExecutor = new PausableThreadPoolExecutor(
            1, 2, 100, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(100), foregroundRejectHandler);
    /**
     * Core and max are both 1. With one running and 100 queued, the 102nd task goes to
     * pendingBackgroundTasks.
     */
    final PausableThreadPoolExecutor backgroundExecutor = new PausableThreadPoolExecutor(
            1, 1, 100, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(100), backgroundRejectHandler);

    private boolean hasPendingTasks() {
        return !pendingForegroundTasks.isEmpty();
    }

    /**
     * Priority 0 selects foreground; every other value selects background. A null task is ignored.
     * Reusing an id replaces the map entry, but the earlier task stays in its pool.
     */
    public void addTask(long id, PausableTask r, int pri) {
        if (r != null) {
            if (pri == 0) {
                foregroundTasks.put(id, r);
                foregroundExecutor.execute(r);
            } else {
                backgroundTasks.put(id, r);
                backgroundExecutor.execute(r);
            }
        }
    }

    public void removeTask(long id, int priority) {

        Logger2.info("ThreadPoolManager", "removeTask ");

        if (priority == 0) {
            PausableTask task = foregroundTasks.remove(id);
            if (task != null) {
                task.setCancelled(true);
                // executor.remove succeeds only while the task is still waiting in the pool's
                // queue. A task already running, or held in a pending queue, is only flagged
                // through setCancelled.
                boolean ret = foregroundExecutor.remove(task);
                Logger2.info("ThreadPoolManager", "removeTask  ret is:" + ret);
            } else {
                Logger2.info("ThreadPoolManager", "removeTask  NetRunnable == null");
            }
        } else {
            PausableTask task = backgroundTasks.remove(id);
            if (task != null) {
                task.setCancelled(true);
                boolean ret = backgroundExecutor.remove(task);
                Logger2.info("ThreadPoolManager", "removeTask  ret is:" + ret);
            } else {
                Logger2.info("ThreadPoolManager", "removeTask  NetRunnable == null");
            }
        }
    }

    /*
     * 暂停线程池
     */
    public void pauseForegroundExecutor() {
        // Pauses the pool first, then each tracked task, so both queued and running work stop.
        foregroundExecutor.pause();
        if (foregroundTasks.size() > 0) {
            for (Runnable runnable : foregroundTasks.values()) {
                ((PausableTask) runnable).pause();
            }
        }
        // 同时暂停后台线程池
        pauseBackgroundExecutor();
    }

    /**
     * 暂停后台线程池
     */
    public void pauseBackgroundExecutor() {
        backgroundExecutor.pause();
        if (backgroundTasks.size() > 0) {
            for (Runnable runnable : backgroundTasks.values()) {
                ((PausableTask) runnable).pause();
            }
        }
    }

    /**
     * Reports whether both pools are paused, not whether they are empty, so a paused pool with
     * queued tasks still counts as idle.
     */
    public boolean isIdle() {
        return foregroundExecutor.isPaused() && backgroundExecutor.isPaused();
    }


    public boolean isBackgroundIdle() {
        return backgroundExecutor.isPaused();
    }

    /** 线程池继续 **/
    public void resumeForegroundExecutor() {
        // Resuming the foreground pool also resumes the background pool, unless Wi-Fi-only sync is set and Wi-Fi is off.
        foregroundExecutor.resume();
        if (foregroundTasks.size() > 0) {
            for (Runnable runnable : foregroundTasks.values()) {
                ((PausableTask) runnable).resume();
            }
        }

        CustomApplication context = CustomApplication.getInstance();
        // Example: on mobile data with "SyncWifi" on, only the foreground side resumes and the
        // background pool stays paused.
        if (!AppInfo2.isWifiConnected(context) && YKConfig.getSyncState(context, "SyncWifi")) {
            pauseBackgroundExecutor();
        } else {
            resumeBackgroundExecutor();
        }

    }

    public void resumeBackgroundExecutor() {
        // Resumes the pool and also each tracked background task, matching
        // pauseBackgroundExecutor.
        backgroundExecutor.resume();
        if (backgroundTasks.size() > 0) {
            for (Runnable runnable : backgroundTasks.values()) {
                ((PausableTask) runnable).resume();
            }
        }
    }
}
