package com.jalvonex.tpl.core.update;

import com.jalvonex.tpl.core.manager.exception.UpdateException;

/**
 * 进度监听器,用来侦听下载进度状态
 * 
 *
 */
public interface ProgressListener {
	/**
	 * 下载状态进度反馈
	 * 
	 * @param totalSize
	 *            下载任务总量
	 * @param currentSize
	 *            下载任务当前值
	 */
	public void onProgress(long totalSize, long currentSize);
	
	/**
	 * 异常错误提示反馈消息
	 * 
	 * @param error 异常消息对象
	 */
	public void onEvent(UpdateException error);
}
