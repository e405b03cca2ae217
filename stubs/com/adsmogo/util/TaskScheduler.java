/*
 * Stand-in for the ad-mediation SDK's task scheduler (lost): a ScheduledThreadPoolExecutor with
 * one daemon thread, which ends when idle, so a layout that is never cleared keeps no thread.
 */
package com.adsmogo.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
	private final ScheduledThreadPoolExecutor executor;

	public TaskScheduler() {
		executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AdsMogoTask");
				t.setDaemon(true);
				return t;
			}
		});
		executor.setKeepAliveTime(10, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
	}

	public void schedule(Runnable task, long delay, TimeUnit unit) {
		if (!executor.isShutdown()) {
			executor.schedule(task, delay, unit);
		}
	}

	public void clearTasks() {
		executor.getQueue().clear();
	}

	public void cancelTasks() {
		clearTasks();
	}

	public void shutdown() {
		executor.shutdown();
	}
}
