/* What went wrong while checking for, downloading or installing an update, with the text shown to the user. */
package com.jalvonex.tpl.core.manager.exception;

public enum UpdateErrorCode {
	UPDATE_NETWORK_ERROR("网络不可用，请检查网络后重试"),
	UPDATE_NO_URL("下载地址为空"),
	UPDATE_SDCARD_UNAVAILABLE("存储空间不可用"),
	UPDATE_FILE_NOT_FOUND("下载文件不存在"),
	UPDATE_DOWNLOAD_ERROR("下载出错，请重试"),
	UPDATE_CHECK_ERROR("检查更新失败");

	private final String message;

	UpdateErrorCode(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
