/* Stand-in for MobIM's com.mob.imsdk.MobIMCallback: the answer of an IM call, heard on the main thread. */
package com.mob.imsdk;

public interface MobIMCallback<T> {
	void onSuccess(T result);

	void onError(int code, String message);
}
