/*
 * Stand-in for MobIM's com.mob.imsdk.biz.AsyncRequestTask: a look-up by key. What LocalStore holds goes to
 * callback at once; otherwise back makes its request for the key and shapes the answer for callback.
 */
package com.mob.imsdk.biz;

import java.util.HashMap;

public class AsyncRequestTask implements Runnable {
	private final String key;
	private final ResultCallback callback;
	private final ShapingCallback back;

	public AsyncRequestTask(String key, ResultCallback callback, ResultCallback back) {
		this.key = key;
		this.callback = callback;
		this.back = (ShapingCallback) back;
	}

	public void run() {
		Object hit = back.cached(key);
		if (hit != null) {
			if (callback != null) {
				callback.onSuccess(hit);
			}
			return;
		}
		HashMap<String, Object> params = BaseIMApi.newParams();
		back.putKey(params, key);
		new RequestRunnable(params, "query", back.path(), back).run();
	}
}
