/* Stand-in for MobIM's com.mob.imsdk.biz.ResultCallback: the answer of an IM request, heard on the request's thread. */
package com.mob.imsdk.biz;

public interface ResultCallback {
	void onSuccess(Object res);

	void onFailure(int status, Throwable t);
}
