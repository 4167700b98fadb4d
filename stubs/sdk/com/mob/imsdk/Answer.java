/* Part of the MobIM stand-in: hands a ResultCallback's answer, shaped, to a MobIMCallback on the main thread. */
package com.mob.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.mob.imsdk.biz.ResultCallback;

import java.util.HashMap;

abstract class Answer<T> implements ResultCallback {
	private final MobIMCallback<T> callback;

	Answer(MobIMCallback<T> callback) {
		this.callback = callback;
	}

	abstract T shape(HashMap<String, Object> res);

	public void onSuccess(Object res) {
		final T result = shape((HashMap<String, Object>) res);
		post(new Runnable() {
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	public void onFailure(final int status, final Throwable t) {
		post(new Runnable() {
			public void run() {
				callback.onError(status, t.getMessage());
			}
		});
	}

	void post(Runnable r) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
