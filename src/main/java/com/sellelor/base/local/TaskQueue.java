package com.sellelor.base.local;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue of the image loaders: the task queued last runs first (the images on screen now are
 * loaded before those scrolled past), up to the given capacity.
 */
public class TaskQueue extends LinkedBlockingDeque<Runnable> {

    public TaskQueue(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(Runnable runnable) {
        return super.offerFirst(runnable);
    }
}
