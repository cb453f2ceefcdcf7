package com.yydcdut.sdlv.expand;

/**
 * A Runnable that hands the positions it was created with to execute when it runs, so a delayed
 * check sees the positions of the moment it was scheduled.
 */
public abstract class DelayedPositionTask<T> implements Runnable {
    private final T[] objects;

    @SafeVarargs
    public DelayedPositionTask(T... objects) {
        this.objects = objects;
    }

    @Override
    public void run() {
        execute(objects);
    }

    @SuppressWarnings("unchecked")
    public abstract void execute(T... object);
}
