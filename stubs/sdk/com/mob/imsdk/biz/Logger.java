/* Stand-in for MobIM's com.mob.imsdk.biz.Logger: the IM's errors in the Android log. */
package com.mob.imsdk.biz;

import android.util.Log;

public class Logger {
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void error(Throwable t) {
		Log.w("MobIM", t);
	}
}
