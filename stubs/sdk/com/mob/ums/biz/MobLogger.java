/* Stand-in for UMSSDK's com.mob.ums.biz.MobLogger: the SDK's log, on android.util.Log. */
package com.mob.ums.biz;

import android.util.Log;

public class MobLogger {
	private static final MobLogger INSTANCE = new MobLogger();

	public static MobLogger getInstance() {
		return INSTANCE;
	}

	public void w(Throwable t) {
		Log.w("UMSSDK", t);
	}
}
