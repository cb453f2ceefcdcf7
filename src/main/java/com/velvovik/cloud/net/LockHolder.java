/*
 * Gives each subclass instance its own monitor object for synchronized blocks, and exposes it
 * through getLock.
 */
package com.velvovik.cloud.net;

public abstract class LockHolder {
    protected final Object lock = new Object();

    public Object getLock() {
        return lock;
    }
}
