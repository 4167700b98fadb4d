/* Stand-in for UMSSDK's com.mob.ums.OperationCallback: the result of an account call, heard on the main thread. */
package com.mob.ums;

public class OperationCallback<T> {

	public void onSuccess(T data) {
	}

	public void onFailed(Throwable t) {
	}

	public void onCancel() {
	}
}
