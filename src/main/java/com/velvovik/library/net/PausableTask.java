package com.velvovik.library.net;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A transfer that the pool can pause, resume and cancel. The task itself checks the flags
 * between blocks: while paused it waits on resumeCondition under lock.
 */
public abstract class PausableTask implements Runnable {

    protected final ReentrantLock lock = new ReentrantLock();
    protected final Condition resumeCondition = lock.newCondition();
    protected volatile boolean paused;
    private volatile boolean cancelled;

    public void pause() {
        lock.lock();
        try {
            paused = true;
        } finally {
            lock.unlock();
        }
    }

    public void resume() {
        lock.lock();
        try {
            paused = false;
            resumeCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** A cancelled task also stops waiting when paused. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (cancelled) {
            resume();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
