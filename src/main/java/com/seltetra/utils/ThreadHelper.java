/*
 * Runs submitted tasks on one shared fixed pool of five threads; extra tasks wait in the pool's
 * queue.
 */
package com.seltetra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功      能 使用ExecutorService管理线程
 */
public class ThreadHelper {

	ExecutorService mThreadPool ;

	private ThreadHelper(){

	}

	private void init(){
		int NUMBER_OF_THREADS = 5;
		mThreadPool = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
	}

	private static ThreadHelper sInstance;

	public static ThreadHelper getInstance(){
		synchronized (ThreadHelper.class){
			if (sInstance == null){
				sInstance = new ThreadHelper();
				// init runs inside the lock before the instance is returned, so callers of execute
				// get a ready pool.
				sInstance.init();
			}
			return sInstance;
		}
	}

	public void execute(Runnable command){
		mThreadPool.execute(command);
	}

}
