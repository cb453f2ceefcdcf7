package com.sellelor.uc.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellelor.uc.base.log.LogUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Related utility methods for main thread task handling
 */
public class MainThreadUtil {
    private static final String TAG = MainThreadUtil.class.getSimpleName();

    /**
     * Invoke specified runnable on main thread
     *
     * @param runnable
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. From any other thread it
        // is queued and runs later, in FIFO order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // invoke directly if on main thread
            runnable.run();
        } else {
            // else put into poster
            HandlerPoster.getInstance().addRunnable(runnable);
        }
    }

    public static void dispose() {
        HandlerPoster.getInstance().dispose();
    }

    /**
     * HandlerPost useful for Main(UI) thread operation
     */
    private static class HandlerPoster extends Handler {
        private static final int MESSAGE_ID = 1;
        private final Queue<Runnable> runnableQueue;
        private boolean asyncActive = false;

        private HandlerPoster(Looper looper) {
            super(looper);
            runnableQueue = new LinkedList<Runnable>();
        }

        private static class InstanceHolder {
            /**
             * The holder class is loaded on the first getInstance call, which creates the single
             * instance bound to the main looper.
             */
            private static HandlerPoster instance = new HandlerPoster(Looper.getMainLooper());
        }

        public static HandlerPoster getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * Add runnable to queue
         *
         * @param runnable to run asynchronously, typically on main looper thread
         */
        public void addRunnable(Runnable runnable) {
            synchronized (runnableQueue) {
                runnableQueue.offer(runnable);

                if (!asyncActive) {
                    // sendMessage returns false when the looper is exiting. The runnable then
                    // stays in the queue.
                    if (!sendMessage(obtainMessage(MESSAGE_ID))) {
                        LogUtil.e(TAG, "addAsync -> Failed to send message to handler.");
                    }
                }
            }
        }

        /**
         * Clear all runnable task and release any resources
         */
        public void dispose() {
            // Drops the pending drain message and the queued runnables. A runnable that is already
            // running is not interrupted.
            this.removeCallbacksAndMessages(null);
            synchronized (runnableQueue) {
                runnableQueue.clear();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID) {
                while (true) {
                    // The first poll is also locked. An empty result is rechecked under the lock
                    // before asyncActive is cleared, so a runnable added meanwhile is either
                    // drained here or triggers a new message.
                    Runnable pending;
                    synchronized (runnableQueue) {
                        pending = runnableQueue.poll();
                    }
                    if (pending == null) {
                        synchronized (runnableQueue) {
                            // Check again, this time in synchronized
                            pending = runnableQueue.poll();
                            if (pending == null) {
                                asyncActive = false;
                                return;
                            }
                        }
                    }
                    // Keeps addRunnable from posting extra messages while this loop runs.
                    asyncActive = true;
                    pending.run();
                }
            } else {
                super.handleMessage(msg);
            }
        }

    }
}
