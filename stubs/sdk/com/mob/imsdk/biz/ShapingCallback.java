/*
 * Part of the MobIM stand-in (com.mob.imsdk.biz): the base of the callbacks under ChatApi's look-ups. Each
 * turns the server's reply into what its caller gets; for AsyncRequestTask it also names the request made
 * for a key, and may answer from LocalStore.
 */
package com.mob.imsdk.biz;

import java.util.HashMap;

abstract class ShapingCallback implements ResultCallback {
	final ResultCallback callback;

	ShapingCallback(ResultCallback callback) {
		this.callback = callback;
	}

	abstract Object shape(HashMap<String, Object> res);

	String path() {
		return "/user/find";
	}

	void putKey(HashMap<String, Object> params, String key) {
		params.put("otherId", key);
	}

	Object cached(String key) {
		return null;
	}

	public void onSuccess(Object res) {
		if (callback != null) {
			callback.onSuccess(shape((HashMap<String, Object>) res));
		}
	}

	public void onFailure(int status, Throwable t) {
		if (callback != null) {
			callback.onFailure(status, t);
		}
	}
}
