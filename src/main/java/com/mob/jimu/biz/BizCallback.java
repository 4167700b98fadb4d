/*
 * Forwards each delivered result, error or progress step to a protected hook that does nothing
 * until a subclass overrides it.
 */
package com.mob.jimu.biz;

public class BizCallback {

	public void deliverOK(Object result) {
		onResultOk(result);
	}

	protected void onResultOk(Object result) {

	}

	public void deliverError(Throwable t) {
		onResultError(t);
	}

	protected void onResultError(Throwable t) {

	}

	public void deliverProgress(int step) {
		onResultProgress(step);
	}

	protected void onResultProgress(int step) {

	}

}
