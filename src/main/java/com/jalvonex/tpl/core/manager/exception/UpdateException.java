/* An update failure; its message is the user-readable text of its UpdateErrorCode. */
package com.jalvonex.tpl.core.manager.exception;

public class UpdateException extends Exception {

	public UpdateException(UpdateErrorCode errorCode) {
		super(errorCode.getMessage());
	}

	public UpdateException(UpdateErrorCode errorCode, Throwable cause) {
		super(errorCode.getMessage(), cause);
	}
}
