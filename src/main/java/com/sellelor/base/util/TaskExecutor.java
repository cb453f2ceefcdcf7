/*
 * Schedules Runnables on the main thread through one Handler bound to the main Looper, so code on
 * any thread can hand work to the UI thread. post and postDelayed share that Handler, and
 * removeTask cancels entries it still holds.
 */
package com.sellelor.base.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;

public class TaskExecutor {
    private static final String TAG = "TaskExecutor";
    private static Timer timer = new Timer();
    private static Handler handler = new Handler(Looper.getMainLooper());


    /**
     * A null task is logged and ignored, and a negative delay runs like 0.
     */
    public static void postDelayed(Runnable task, int delay) {
        if (task == null) {
            Log.w(TAG, "execute-> param of task is null");
            return;
        }

        if (delay <= 0) {
            delay = 0;
        }

        handler.postDelayed(task, delay);
    }

    public static void post(Runnable task) {
        postDelayed(task, 0);
    }

    /**
     * Cancels only pending posts of this same Runnable instance; a task that is already running is
     * not stopped.
     */
    public static void removeTask(Runnable task) {
        handler.removeCallbacks(task);
    }
}
