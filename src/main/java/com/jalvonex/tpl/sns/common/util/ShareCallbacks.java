/*
 * ShareCallbacks holds one process-wide ShareListener in a static field; setCallbacks replaces any
 * previous listener, and getCallbacks returns null until one is set.
 */
package com.jalvonex.tpl.sns.common.util;

import android.app.Activity;

public class ShareCallbacks {
	public interface ShareListener {
		public void onShare(Activity activity, String userId, String nickname);
		public void onResult(String userId, boolean existContacts);
	}

	private static ShareListener callbacks;
	
	public static void setCallbacks(ShareListener callbacks) {
		ShareCallbacks.callbacks = callbacks;
	}
	
	public static ShareListener getCallbacks() {
		return callbacks;
	}
}
