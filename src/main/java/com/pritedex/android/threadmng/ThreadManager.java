/*
 * Keeps two executors for background work: a fixed pool sized at twice the CPU count, and a
 * single-thread executor that runs tasks one at a time in the order they were submitted. Both use
 * EasiioThreadFactory with priority 10. The submit methods hand work to a pool and return nothing.
 */
package com.pritedex.android.threadmng;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

	private static ThreadManager instance;
	private ExecutorService threadPool;
	private ExecutorService singleThreadPool;
	private static final int cpuCount = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * On a 4-core device this gives 8 threads; tasks beyond that wait in the pool's queue.
	 */
	private static final int poolSize = cpuCount * 2;

	public ThreadManager() {
		if (null == threadPool) {
			threadPool = Executors.newFixedThreadPool(poolSize,
					new EasiioThreadFactory("EASIIO_THREAD", 10));
		}
		if (null == singleThreadPool) {
			singleThreadPool = Executors.newSingleThreadExecutor(
					new EasiioThreadFactory("EASIIO_THREAD_SINGLE", 10));
		}
	}

	/**
	 * Despite its name, it creates the instance only on the first call and returns that same
	 * instance afterwards. The constructor is public, so other instances with their own pools can
	 * still be made.
	 */
	public static ThreadManager getNewInstance() {
		if (null == instance) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public void submitSingleTask(Runnable run) {
		if (null == singleThreadPool)
			return;
		singleThreadPool.submit(run);
	}

	public void submitTask(Runnable run) {
		if (null == threadPool)
			return;
		threadPool.submit(run);
	}

	/**
	 * The string is the value the Future from submit would yield when the task finishes. That
	 * Future is not passed back, so the caller never receives it.
	 */
	public void submitTast(Runnable run, String future) {
		if (null == threadPool)
			return;
		threadPool.submit(run, future);
	}

	public void submitTaskBoolean(Callable<Boolean> callable) {
		if (null == threadPool)
			return;
		threadPool.submit(callable);
	}

	public void submitTaskString(Callable<String> callable) {
		if (null == threadPool)
			return;
		threadPool.submit(callable);
	}
}
