/*
 * A thread pool whose workers can be held before each task starts. pause sets a flag,
 * beforeExecute makes each worker wait on a condition while the flag is set, and resume clears it
 * and wakes them. Tasks already running are not stopped.
 */
package com.velvovik.cloud.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	private boolean paused;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition resumeCondition = pauseLock.newCondition();

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
									  RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// The loop makes a worker wait again if it wakes while still paused.
			while (paused) {
				resumeCondition.await();
			}
		} catch (InterruptedException ie) {
			// On interruption, the worker's interrupt flag is set again and the task then runs.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		pauseLock.lock();
		try {
			paused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			paused = false;
			resumeCondition.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}

	public boolean isPaused() {
		return paused;
	}
}
