/*
 * Contract for a reason-tagged wake lock with a held check and a release-all call.
 */
package com.pritedex.android.execution;

public interface ExecutionWakeLock {
    void acquire(String why);

    void release(String why);

    boolean isHeld();

    void releaseAll();
}
