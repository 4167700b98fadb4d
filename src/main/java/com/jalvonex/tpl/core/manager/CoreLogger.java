/*
 * The core's log: every line is a format string ("[AppFacCore][%s][%s] ==>%s") and its arguments,
 * written to android.util.Log under the tag AppFacCore. A Throwable given as the last argument is
 * logged with its stack trace. Debug and info lines are written only in debug mode (init(isDebug)).
 */
package com.jalvonex.tpl.core.manager;

import android.util.Log;

public class CoreLogger {
	private static final String TAG = "AppFacCore";
	private static final CoreLogger INSTANCE = new CoreLogger();
	private static boolean debug;

	private CoreLogger() {
	}

	public static CoreLogger getLogger() {
		return INSTANCE;
	}

	public static CoreLogger getInstance() {
		return INSTANCE;
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public void d(String format, Object... args) {
		if (debug) {
			Log.d(TAG, format(format, args), last(args));
		}
	}

	public void i(String format, Object... args) {
		if (debug) {
			Log.i(TAG, format(format, args), last(args));
		}
	}

	public void w(String format, Object... args) {
		Log.w(TAG, format(format, args), last(args));
	}

	public void w(Throwable t) {
		Log.w(TAG, t);
	}

	public void warn(Throwable t, String format, Object... args) {
		Log.w(TAG, format(format, args), t);
	}

	public void e(String format, Object... args) {
		Log.e(TAG, format(format, args), last(args));
	}

	public void e(Throwable t, String format, Object... args) {
		Log.e(TAG, format(format, args), t);
	}

	public void error(Throwable t) {
		Log.e(TAG, "", t);
	}

	private static String format(String format, Object... args) {
		try {
			return String.format(format, args);
		} catch (Throwable t) {
			return format;
		}
	}

	private static Throwable last(Object... args) {
		return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
	}
}
