/*
 * Generic callback that delivers either a typed result or a Throwable error.
 */
package com.jalvonex.tpl.core;

public interface ResultCallback<T> {

	void onResult(T result);

	void onError(Throwable error);
}
