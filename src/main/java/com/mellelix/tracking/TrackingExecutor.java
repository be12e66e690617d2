/*
 * Lazily created singleton that runs tracking requests one at a time on a single background
 * thread.
 */
package com.mellelix.tracking;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TrackingExecutor {

	private static volatile TrackingExecutor instance;

	private ExecutorService executor;

	private boolean initialized;

	private TrackingExecutor() {
	}

	/**
	 * Double-checked locking; the volatile field makes the fully constructed instance visible to
	 * other threads.
	 */
	public static TrackingExecutor getInstance() {
		if (instance == null) {
			synchronized (TrackingExecutor.class) {
				if (instance == null) {
					instance = new TrackingExecutor();
				}
			}
		}
		return instance;
	}

	public void init() {
		initialized = true;
		// Each call creates a new single-thread pool; the previous pool is not shut down here, so
		// its queued tasks still run.
		executor = Executors.newSingleThreadExecutor();
	}

	public void execute(Runnable task) throws TrackingException {
		if (initialized == false) {
			throw new TrackingException("MelleLix Log Tracking is not init");
		}
		if (executor == null) {
			throw new TrackingException("ThreadPool is null");
		} else {
			executor.execute(task);
		}
	}

	public void shutdown() {
		// Throws NullPointerException if init was never called.
		executor.shutdown();
	}

}
