/* Stand-in for MobTools' com.mob.tools.utils.UIHandler: runs a Handler.Callback on the main looper. */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		return sendEmptyMessageDelayed(what, 0, callback);
	}

	public static boolean sendEmptyMessageDelayed(int what, long delayMillis, final Handler.Callback callback) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.handleMessage(msg);
				}
			}
		};
		return handler.sendEmptyMessageDelayed(what, delayMillis);
	}
}
