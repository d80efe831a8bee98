/*
 * Lazily creates one shared instance whose fixed pool of two threads runs every task handed to
 * getFileExecutor, so at most two such tasks run at once and the rest wait in the pool's queue.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: file downloads run on their own small pool.
 */
public class ThreadPoolExecutorManger {
	private static ThreadPoolExecutorManger instance;
	private final ExecutorService mFileExecutor = Executors.newFixedThreadPool(2);

	public static synchronized ThreadPoolExecutorManger getInstance() {
		if (instance == null) {
			instance = new ThreadPoolExecutorManger();
		}
		return instance;
	}

	public ExecutorService getFileExecutor() {
		return mFileExecutor;
	}
}
