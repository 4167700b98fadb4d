/* Stand-in for MobIM's com.mob.imsdk.thread.BackgroundExecutor: the IM's requests run on a pool of daemon threads. */
package com.mob.imsdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackgroundExecutor {
	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MobIM");
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(Runnable task) {
		pool.execute(task);
	}
}
