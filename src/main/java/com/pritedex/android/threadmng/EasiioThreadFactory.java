/*
 * Creates named threads for executors, numbering them from a shared counter and setting each
 * thread's Android scheduling priority when it starts.
 */
package com.pritedex.android.threadmng;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class EasiioThreadFactory implements ThreadFactory {

    private String threadNamePrefix;
    private int threadPriority;
    private AtomicInteger threadCounter = new AtomicInteger();

    public EasiioThreadFactory(String threadNamePrefix, int threadPriority) {
        this.threadNamePrefix = threadNamePrefix;
        this.threadPriority = threadPriority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so concurrent calls still get distinct names such as
        // EASIIO_THREAD-0 and EASIIO_THREAD-1.
        return new Thread(r, threadNamePrefix + "-" + threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // Process.setThreadPriority acts on the calling thread, so it has to run inside
                // the new thread before the task. ThreadManager passes 10, the value of
                // THREAD_PRIORITY_BACKGROUND.
                android.os.Process.setThreadPriority(threadPriority);
                super.run();
            }
        };
    }
}
