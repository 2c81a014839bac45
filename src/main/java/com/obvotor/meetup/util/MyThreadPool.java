package com.obvotor.meetup.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the short background jobs the screens start (loading tags, follow, etc.).
 */
public class MyThreadPool {

	private static final ExecutorService pool = Executors.newFixedThreadPool(4);

	public static void exec(Runnable runnable) {
		pool.execute(runnable);
	}
}
